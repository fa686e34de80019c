package com.elnovio.commons.system.database;

/**
 * Constants used for database related things.
 */
public final class DatabaseConstants
{
  /**
   * Constants holder; the private constructor prevents instantiation.
   */
  private DatabaseConstants()
  {
  }

  /**
   * The largest VARCHAR length that is treated as safe.
   */
  public final static int MAX_SAFE_VARCHAR_LENGTH = 1333;

  /**
   * The maximum number of query bind parameters to use.
   */
  public static final int QUERY_BIND_PARAMETER_LIMIT = 2097;

}

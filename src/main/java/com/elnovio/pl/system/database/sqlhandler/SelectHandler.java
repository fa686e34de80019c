package com.elnovio.pl.system.database.sqlhandler;

/**
 * The reading side of a select: how many rows to fetch per round trip, and whether to go on
 * reading rows.
 */
public interface SelectHandler
{
  /**
   * Asked before each row is read; returning false stops the read without advancing the cursor.
   */
  boolean readNextRow();

  /**
   * The JDBC fetch size set on the statement.
   */
  int getFetchSize();
}

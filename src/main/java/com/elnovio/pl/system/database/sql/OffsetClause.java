package com.elnovio.pl.system.database.sql;

/**
 * Represents OFFSET clause which is aimed to skip specified number of records
 */
public interface OffsetClause
{
  /**
   * The number of rows skipped from the start; zero skips nothing.
   */
  public int getRowOffset();
}

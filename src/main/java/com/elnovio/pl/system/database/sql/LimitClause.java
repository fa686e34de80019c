package com.elnovio.pl.system.database.sql;

/**
 * Represents LIMIT clause which is aimed to limit the number of records to be retrieved
 */
public interface LimitClause
{
  /**
   * The maximum row count; with OffsetClause, it applies after the skipped rows are removed.
   */
  public int getNumberOfRecords();
}

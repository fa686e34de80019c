package com.elnovio.pl.system.database.datamodel;

/**
 * What the database statistics support needs to know about a bulk change to tables, such as a
 * staging table load, to decide how to refresh the statistics around it.
 */
public interface ModificationContext
{
  /**
   * Whether the change to the table is large enough, compared with the rows it already held, that
   * its statistics should be rebuilt in full.
   */
  boolean thresholdSurpassed(DBTable dbTable);
}

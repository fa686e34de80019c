package com.elnovio.pl.system.server.config;

import java.util.List;

/**
 * DDL options for one named table. They cover table and index compression, plus options for
 * individual indexes, each identified by its key columns.
 */
public interface Databasetableddloptions
{
  /**
   * Returns the name of the table
   * @return Name of the table
   */
  public String getName();

  /**
   *
   * @return The table compression type
   */
  public DatabaseTableCompressionType getTableCompressiontype();

  /**
   *
   * @return The index compression type
   */
  public DatabaseIndexCompressionType getIndexCompressiontype();

  /**
   * Returns a list of Databaseindexddloptions objects for this <databasetableddloptions> entry
   * @return a list of Databaseindexddloptions objects
   */
  public List<Databaseindexddloptions> getIndexDLLOptionList();
}

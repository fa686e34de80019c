package com.elnovio.pl.system.server.config;

import java.util.List;

/**
 * DDL options for one index, which its key columns identify.
 */
public interface Databaseindexddloptions
{
  /**
   *
   * @return a list object of Keycolumn
   */
  public List<Keycolumn> getKeycolumns();

  /**
   *
   * @return the index compression type
   */
  public DatabaseIndexCompressionType getIndexCompressionType();
}

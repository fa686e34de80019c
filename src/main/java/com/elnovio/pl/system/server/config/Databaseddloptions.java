/*
 * Contract for database-level DDL options: table and index compression types plus a list of
 * per-table option entries.
 */
package com.elnovio.pl.system.server.config;

import java.util.List;

public interface Databaseddloptions
{
  public DatabaseTableCompressionType getTableCompressiontype();

  public DatabaseIndexCompressionType getIndexCompressiontype();

  public List<Databasetableddloptions> getDatabaseTableDDLOptionsList();

}

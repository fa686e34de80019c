package com.elnovio.pl.system.database;

/**
 * Where the names of the database's tables come from: the schema read from the database, or the
 * data model.
 */
public interface DatabaseInfoSource
{
  /**
   * The table names, sorted.
   */
  String[] getSortedTableNames();
}

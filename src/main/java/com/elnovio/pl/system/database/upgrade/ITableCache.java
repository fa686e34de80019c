package com.elnovio.pl.system.database.upgrade;

/**
 * A cache of table information kept during an upgrade; it is told when a table is renamed so that
 * it can move its entry to the new name.
 */
public interface ITableCache
{
  void tableRenamed(String oldTableName, String newTableName);
}

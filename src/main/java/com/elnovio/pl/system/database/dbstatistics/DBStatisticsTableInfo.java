/*
 * Holds one table with the insert and delete counts read by the statistics query; the table is
 * null when the queried name is not in the data model.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;

/**
 * Utility class used to store statistics table information.
 */
public class DBStatisticsTableInfo {
  private AbstractDBTable _table;
  private int _inserts;
  private int _deletes;

  public DBStatisticsTableInfo(AbstractDBTable table, int inserts, int deletes) {
    _table = table;
    _inserts = inserts;
    _deletes = deletes;
  }

  protected AbstractDBTable getDBTable() {
    return _table;
  }

  protected int getInserts() {
    return _inserts;
  }

  protected int getDeletes() {
    return _deletes;
  }

}

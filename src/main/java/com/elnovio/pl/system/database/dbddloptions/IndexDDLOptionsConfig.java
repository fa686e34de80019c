/*
 * Holds one index's DDL options: its name, its ordered key columns, the raw option object and an
 * index compression type. The compression stays null until set, and DatabaseDDLOptionsConfig
 * treats null as no index-level value and falls back to the table or database setting.
 */
package com.elnovio.pl.system.database.dbddloptions;

import com.elnovio.pl.system.server.config.DatabaseIndexCompressionType;
import com.elnovio.pl.system.server.config.Databaseindexddloptions;

public class IndexDDLOptionsConfig {
  private String[] _keyColumnNames;
  private String _name;
  private Databaseindexddloptions _indexddloption;
  private DatabaseIndexCompressionType _indexCompressionType;

  /**
   * Key column order matters: TableDDLOptionsConfig groups indexes by the first name and matches
   * every name by position.
   */
  public IndexDDLOptionsConfig(String name, String[] keyColumnNames, Databaseindexddloptions indexddloption) {
    _name = name;
    _keyColumnNames = keyColumnNames;
    _indexddloption = indexddloption;
  }

  public DatabaseIndexCompressionType getIndexCompressionType() {
    return _indexCompressionType;
  }

  public void setIndexCompressionType(DatabaseIndexCompressionType indexCompressionType) {
    _indexCompressionType = indexCompressionType;
  }

  public String[] getKeyColumnNames() {
    return _keyColumnNames;
  }

  public Databaseindexddloptions getDatabaseindexddloptions() {
    return _indexddloption;
  }
}

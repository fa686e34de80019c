/*
 * Holds the DDL options for one database type: a database-wide table and index compression default
 * and the per-table option configs, keyed by table name. The compression lookups resolve from the
 * most specific setting to the least: index config, then table config, then the database default.
 * Two helpers also map compression strings to the table and index compression enums.
 */
package com.elnovio.pl.system.database.dbddloptions;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.server.config.DatabaseIndexCompressionType;
import com.elnovio.pl.system.server.config.DatabaseTableCompressionType;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class DatabaseDDLOptionsConfig {
  /**
   * Case-insensitive keys, so "Orders" and "ORDERS" reach the same entry, and adding a table with
   * an existing name replaces the earlier config.
   */
  private Map _tablesByName = new CaseInsensitiveHashMap();
  private DBType _dbType;
  /**
   * Both defaults start at NONE, and the setters ignore null, so neither field can become null.
   */
  private DatabaseTableCompressionType _tableCompressionType = DatabaseTableCompressionType.NONE;
  private DatabaseIndexCompressionType _indexCompressionType = DatabaseIndexCompressionType.NONE;

  public DatabaseDDLOptionsConfig(DBType dbType) {
    _dbType = dbType;
  }

  public DBType getDbType() {
    return _dbType;
  }

  public DatabaseTableCompressionType getTableCompressionType() {
    return _tableCompressionType;
  }

  public void setTableCompressionType(DatabaseTableCompressionType tableCompressionType) {
    if (tableCompressionType != null) {
      _tableCompressionType = tableCompressionType;
    }
  }

  public DatabaseIndexCompressionType getIndexCompressionType() {
    return _indexCompressionType;
  }

  public void setIndexCompressionType(DatabaseIndexCompressionType indexCompressionType) {
    if (indexCompressionType != null) {
      _indexCompressionType = indexCompressionType;
    }
  }

  /**
   * Also links the table config back to this object, so the table knows its owning database
   * config.
   */
  public void addTableDDLOptionsConfig(TableDDLOptionsConfig tableDDLOptionsConfig) {
    _tablesByName.put(tableDDLOptionsConfig.getName(), tableDDLOptionsConfig);
    tableDDLOptionsConfig.setDatabaseDDLOptionsConfig(this);
  }

  /**
   * Returns null when no table with that name, in any letter case, has been added.
   */
  public TableDDLOptionsConfig getTableDDLOptionsConfig(String tableName) {
    return (TableDDLOptionsConfig) _tablesByName.get(tableName);
  }

  public Collection<TableDDLOptionsConfig> getTableDDLOptionsConfigs() {
    return _tablesByName.values();
  }

  /**
   * Get the index compression type for the passed-in key columns, in the passed-in table
   */
  public DatabaseIndexCompressionType getIndexCompressionType(String tableName, String[] columnNames) {
    // Example of the fallback: if the table is known with index compression DEFAULT and no index
    // config matches the columns, the result is DEFAULT. If the table is unknown, the result is
    // the database-wide _indexCompressionType.
    DatabaseIndexCompressionType tableIndexCompressionType = null;
    DatabaseIndexCompressionType indexIndexCompressionType = null;

    TableDDLOptionsConfig tableopt = getTableDDLOptionsConfig(tableName);
    IndexDDLOptionsConfig indexopt = null;
    if (tableopt != null) {
      tableIndexCompressionType = tableopt.getIndexCompressionType();
      // Matches only an index config whose key columns equal columnNames in order, ignoring case.
      indexopt = tableopt.getIndexDDLOptionsConfig(columnNames);
      if (indexopt != null) {
        indexIndexCompressionType = indexopt.getIndexCompressionType();
      }
    }
    return indexIndexCompressionType != null ? indexIndexCompressionType :
        (tableIndexCompressionType != null ? tableIndexCompressionType : _indexCompressionType);
  }

  /**
   * Get the table compression type for the passed-in table
   */
  public DatabaseTableCompressionType getTableCompressionType(String tableName) {
    DatabaseTableCompressionType tableCompressionType = null;

    TableDDLOptionsConfig tableopt = getTableDDLOptionsConfig(tableName);
    if (tableopt != null) {
      tableCompressionType = tableopt.getTableCompressionType();
    }
    // A table config whose own table compression is still null falls back to the database default.
    return tableCompressionType == null ? _tableCompressionType : tableCompressionType;
  }


  /**
   * Comparison ignores case, and null or any unrecognised string yields NONE. For example, "oltp"
   * and "For All Operations" both give OLTP.
   */
  public DatabaseTableCompressionType getTableCompressionTypeFromCompression(String compression) {
    if (compression == null) {
      return DatabaseTableCompressionType.NONE;
    }
    if (compression.toUpperCase().equals("ROW")) {
      return DatabaseTableCompressionType.ROW;
    }
    if (compression.toUpperCase().equals("PAGE")) {
      return DatabaseTableCompressionType.PAGE;
    }
    if (compression.toUpperCase().equals("FOR ALL OPERATIONS") || compression.toUpperCase().equals("OLTP")) {
      return DatabaseTableCompressionType.OLTP;
    }
    return DatabaseTableCompressionType.NONE;
  }

  /**
   * Comparison ignores case. "enabled" and "DEFAULT" both map to DEFAULT, while null or any other
   * unmatched string maps to NONE.
   */
  public DatabaseIndexCompressionType getIndexCompressionTypeFromCompression(String compression) {
    if (compression == null) {
      return DatabaseIndexCompressionType.NONE;
    }
    if (compression.toUpperCase().equals("ROW")) {
      return DatabaseIndexCompressionType.ROW;
    }
    if (compression.toUpperCase().equals("PAGE")) {
      return DatabaseIndexCompressionType.PAGE;
    }
    if (compression.toUpperCase().equals("DEFAULT") || compression.toUpperCase().equals("ENABLED")) {
      return DatabaseIndexCompressionType.DEFAULT;
    }
    return DatabaseIndexCompressionType.NONE;
  }
}

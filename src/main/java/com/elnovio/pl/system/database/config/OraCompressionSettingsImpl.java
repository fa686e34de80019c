/*
 * Resolves Oracle compression choices for tables and their indexes from three layers: a
 * database-wide default, an optional per-table setting, and optional per-index settings. Table and
 * index settings are stored while the configuration is read, then queried. Each query takes the
 * most specific layer holding a non-null value and falls back to the next. Index settings are
 * checked against the data model's description of the index before they are stored.
 */
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.server.config.database.OraCompressionXMLNode;
import com.elnovio.pl.system.server.config.database.OraIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraTableCompressionXMLNode;
import com.elnovio.pl.system.server.config.database.OracleTableCompressionType;

import gw.api.locale.DisplayKey;
import gw.util.CiHashMap;

import java.util.HashMap;
import java.util.Map;

public class OraCompressionSettingsImpl {

  /**
   * Table-level settings keyed by table name. Either value inside an entry may be null, which
   * sends lookups to the database default.
   */
  private Map<String, OracleTableCompressionConfig> _tablesByName = new CiHashMap<>();
  /**
   * Only indexes whose XML gives a flag get an entry here, so an explicit false still overrides
   * the table and database defaults.
   */
  private Map<String, HashMap<IndexColumns, Boolean>> _indexesByTableName = new CiHashMap<>();
  private OracleTableCompressionType _dbDefaultTableCompression = OraCompressionXMLNode.ORA_DEFAULT_TABLE_COMPRESSION;
  private Boolean _dbDefaultIndexCompression = false;

  /**
   * A null node keeps the built-in defaults: the node class's default table compression and
   * uncompressed indexes.
   */
  OraCompressionSettingsImpl(OraCompressionXMLNode oraCompressionXMLNode) {
    if (oraCompressionXMLNode != null) {
      _dbDefaultTableCompression = oraCompressionXMLNode.getTableCompression();
      _dbDefaultIndexCompression = oraCompressionXMLNode.areIndexesCompressed();
    }
  }

  /**
   * A null node stores nothing. A later call for the same table replaces the earlier entry.
   */
  void storeOraTableCompressionConfig(String tableName, OraTableCompressionXMLNode oraTableCompressionXMLNode) {
    if (oraTableCompressionXMLNode != null) {
      OracleTableCompressionConfig tableConfig = new OracleTableCompressionConfig(tableName, oraTableCompressionXMLNode.getTableCompression(),
          oraTableCompressionXMLNode.areIndexesCompressed());
      _tablesByName.put(tableName, tableConfig);
    }
  }

  void addOraIndexCompressionConfig(String tableName, IndexColumns indexColumns, OraIndexDdlXMLNode oraIndexDdlXMLNode, DBIndexInfo dbIndexInfo) {
    // A null flag means the index XML gives no choice, so no entry is made and lookups fall
    // through to the table or database level.
    if (oraIndexDdlXMLNode.isIndexCompressed() != null) {
      if (oraIndexDdlXMLNode.isIndexCompressed() && dbIndexInfo != null) {
        // Example: when compression is requested, a unique index on one key column is rejected,
        // but a unique index on two columns passes. A primary key is rejected whatever its column
        // count. Without dbIndexInfo, none of these checks run.
        boolean singleColumnUniqueIndex = dbIndexInfo.isUnique() && indexColumns.getKeyColumnNames().length == 1;
        if (dbIndexInfo.isPrimaryKey() || singleColumnUniqueIndex) {
          throw new DBException(DisplayKey.get("Java.DatabaseParameters.Compression.OracleUniqueSingleColumnIndex",
              tableName, indexColumns.toString()));
        }
        if (dbIndexInfo.isSpatial()) {
          throw new DBException(DisplayKey.get("Java.DatabaseParameters.Compression.SpatialIndexNotCompressible",
              tableName, indexColumns.toString()));
        }
      }
      HashMap<IndexColumns, Boolean> indexColumnsBooleanHashMap = _indexesByTableName.get(tableName);
      if (indexColumnsBooleanHashMap == null) {
        indexColumnsBooleanHashMap = new HashMap<>();
        _indexesByTableName.put(tableName, indexColumnsBooleanHashMap);
      }
      indexColumnsBooleanHashMap.put(indexColumns, oraIndexDdlXMLNode.isIndexCompressed());
    }
  }

  OracleTableCompressionType getTableCompression(String tableName) {
    OracleTableCompressionConfig tableOptions = _tablesByName.get(tableName);
    if (tableOptions != null && tableOptions.getTableCompression() != null) {
      return tableOptions.getTableCompression();
    } else {
      return _dbDefaultTableCompression;
    }
  }

  /**
   * Checks the per-index flag first, then the table's index setting, then the database default.
   * The probe key is built from keyNames and sortAscending, so it finds an entry only if it equals
   * the IndexColumns used when storing.
   */
  boolean isIndexCompressed(String tableName, String[] keyNames, boolean... sortAscending) {
    IndexColumns indexColumns = new IndexColumns(keyNames, sortAscending);
    HashMap<IndexColumns, Boolean> indexColumnsBooleanHashMap = _indexesByTableName.get(tableName);
    if (indexColumnsBooleanHashMap != null) {
      Boolean indexCompressed = indexColumnsBooleanHashMap.get(indexColumns);
      if (indexCompressed != null) {
        return indexCompressed;
      }
    }
    OracleTableCompressionConfig oraTableDDLOptions = _tablesByName.get(tableName);
    if (oraTableDDLOptions != null && oraTableDDLOptions.getIndexCompression() != null) {
      return oraTableDDLOptions.getIndexCompression();
    } else {
      return _dbDefaultIndexCompression;
    }
  }

  /**
   * Treats every key column as ascending, e.g. keys A and B give sortAscending {true, true}, then
   * uses the lookup above.
   */
  boolean isIndexCompressed(String tableName, String... keyNames) {
    boolean[] sortAscending = new boolean[keyNames.length];
    for (int i = 0; i < sortAscending.length; i++) {
      sortAscending[i] = true;
    }
    return isIndexCompressed(tableName, keyNames, sortAscending);
  }

  private class OracleTableCompressionConfig {

    private String _tableName;
    private OracleTableCompressionType _tableCompression;
    private Boolean _indexCompression;

    private OracleTableCompressionConfig(String tableName, OracleTableCompressionType tableCompression, Boolean indexCompression) {
      _tableName = tableName;
      _tableCompression = tableCompression;
      _indexCompression = indexCompression;
    }

    private OracleTableCompressionType getTableCompression() {
      return _tableCompression;
    }

    private Boolean getIndexCompression() {
      return _indexCompression;
    }

    @Override
    public String toString() {
      return _tableName + ", oraTableCompression=" + _tableCompression + ", oraIndexCompression=" + _indexCompression;
    }
  }
}

package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.server.config.database.MssqlCompressionType;
import com.elnovio.pl.system.server.config.database.MssqlCompressionXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlTableCompressionXMLNode;

import gw.api.locale.DisplayKey;
import gw.util.CiHashMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves SQL Server compression at three levels: per index, per table (separate table and index
 * values), and database-wide defaults.
 */
public class MssqlCompressionSettingsImpl {
  private Map<String, MssqlTableCompressionConfig> _tablesByName = new CiHashMap<String, MssqlTableCompressionConfig>();
  private Map<String, HashMap<IndexColumns, MssqlCompressionType>> _indexesByTableName = new CiHashMap<String, HashMap<IndexColumns, MssqlCompressionType>>();
  // These are the actual db compression settings taken from mssql-ddl.xml.
  private MssqlCompressionType _dbDefaultTableCompression = MssqlCompressionXMLNode.MSSQL_DEFAULT_COMPRESSION;
  private MssqlCompressionType _dbDefaultIndexCompression = MssqlCompressionXMLNode.MSSQL_DEFAULT_COMPRESSION;

  /**
   * With a null node both defaults stay MSSQL_DEFAULT_COMPRESSION.
   */
  MssqlCompressionSettingsImpl(MssqlCompressionXMLNode mssqlCompressionXMLNode) {
    if (mssqlCompressionXMLNode != null) {
      _dbDefaultTableCompression = mssqlCompressionXMLNode.getTableCompression();
      _dbDefaultIndexCompression = mssqlCompressionXMLNode.getIndexCompression();
    }
  }

  /**
   * Add per table sql table and index compression settings.
   * @param tableName
   * @param mssqlTableCompressionXmlNode
   */
  void addMssqlTableCompressionSettings(String tableName, MssqlTableCompressionXMLNode mssqlTableCompressionXmlNode) {
    // A null node adds no entry. A repeated table name replaces the earlier entry.
    if (mssqlTableCompressionXmlNode != null) {
      _tablesByName.put(tableName, new MssqlTableCompressionConfig(tableName, 
                                                                   mssqlTableCompressionXmlNode.getTableCompression(), 
                                                                   mssqlTableCompressionXmlNode.getIndexCompression()));
    }
  }

  /**
   * If dbIndexInfo object is present, then it is checked for primary key and spatial index information.
   * @param tableName
   * @param indexColumns
   * @param mssqlIndexDdlXMLNode
   * @param dbIndexInfo If present, used to determine whether compression attribute is valid for the index in the data model.
   */
  void addMssqlIndexCompressionConfig(String tableName, 
                                      IndexColumns indexColumns, 
                                      MssqlIndexDdlXMLNode mssqlIndexDdlXMLNode,
                                      DBIndexInfo dbIndexInfo) {
    // A null type records nothing, so lookups fall through to the table and database defaults.
    // NONE is always accepted. Any other type is rejected on a primary-key-backing or spatial
    // index, but only when dbIndexInfo is given.
    MssqlCompressionType mssqlCompressionType = mssqlIndexDdlXMLNode.getMssqlCompressionType();

    if (mssqlCompressionType != null) {
      // compression type is present in mssql-ddl.xml per identified index
      if (!mssqlCompressionType.isNONE()){
        if (dbIndexInfo != null) {
          if (dbIndexInfo.isPrimaryKey()) {
            throw new DBException(DisplayKey.get("Java.Database.Configuration.DDL.PrimaryKeyBackingIndexDisallowed", indexColumns.toString(), tableName));
          }
          
          if (dbIndexInfo.isSpatial()) {
            throw new DBException(DisplayKey.get("Java.DatabaseParameters.Compression.SpatialIndexNotCompressible", tableName, indexColumns.toString()));
          }
        }
      }
      
      // Compression type has been validated.  Update cached map with new value.
      HashMap<IndexColumns, MssqlCompressionType> indexCompressions = _indexesByTableName.get(tableName);
      if (indexCompressions == null) {
        indexCompressions = new HashMap<IndexColumns, MssqlCompressionType>();
        _indexesByTableName.put(tableName, indexCompressions);
      }
      
      // A later entry with equal index columns replaces the earlier one.
      indexCompressions.put(indexColumns, mssqlCompressionType);
    }
  }

  /**
   * @param tableName
   * @return Compression type configured in mssql-ddl.xml for given table.  If table compression is null, get db wide default.
   */
  MssqlCompressionType getTableCompression(String tableName) {
    // A table entry that sets only index compression still yields the database default here.
    MssqlTableCompressionConfig tableOptions = _tablesByName.get(tableName);
    if (tableOptions != null && tableOptions.getTableCompression() != null) {
      return tableOptions.getTableCompression();
    } else {
      return _dbDefaultTableCompression;
    }
  }

  /**
   * @param tableName
   * @param keyNames
   * @param sortAscending
   * @return Compression type configured in mssql-ddl.xml for given index.  Get, in order, index compression, table configured index compression, or db wide default.
   */
  MssqlCompressionType getIndexCompression(String tableName, String[] keyNames, boolean... sortAscending) {
    // The lookup key is built from both the names and the sort flags, so the flags must match
    // those the index was configured with.
    IndexColumns indexColumns = new IndexColumns(keyNames, sortAscending);

    // try index specific compression
    HashMap<IndexColumns, MssqlCompressionType> indexCompressions = _indexesByTableName.get(tableName);
    if (indexCompressions != null) {
      MssqlCompressionType mssqlCompressionType = indexCompressions.get(indexColumns);
      if (mssqlCompressionType != null) {
        return mssqlCompressionType;
      }
    }

    // try table configured index compression
    MssqlTableCompressionConfig tableCompressionConfig = _tablesByName.get(tableName);
    if(tableCompressionConfig != null && tableCompressionConfig.getIndexCompression() != null) {
      return tableCompressionConfig.getIndexCompression();
    } else {
      // get db wide compression
      return _dbDefaultIndexCompression;
    }
  }

  /**
   * Default sort is ascending for each key column.
   * @param tableName
   * @param keyNames
   * @return Compression type configured in mssql-ddl.xml for given index.  Get, in order, index compression, table configured index compression, or db wide default.
   */
  MssqlCompressionType getIndexCompression(String tableName, String... keyNames) {
    // set default sort
    boolean[] sortAscending = new boolean[keyNames.length];
    // Every flag is set true, so this overload looks up the all-ascending form of the index.
    for (int i = 0; i < sortAscending.length; i++) {
      sortAscending[i] = true;
    }

    return getIndexCompression(tableName, keyNames, sortAscending);
  }

  private class MssqlTableCompressionConfig {
    private String _tableName;
    private MssqlCompressionType _tableCompression;
    private MssqlCompressionType _indexCompression;

    private MssqlTableCompressionConfig(String tableName, MssqlCompressionType tableCompression, MssqlCompressionType indexCompression) {
    	_tableName = tableName;
    	_tableCompression = tableCompression;
    	_indexCompression = indexCompression;
    }

    private MssqlCompressionType getTableCompression() {
      return _tableCompression;
    }

    private MssqlCompressionType getIndexCompression() {
      return _indexCompression;
    }

    @Override
    public String toString() {
      return _tableName + ", mssqlTableCompression=" + _tableCompression + ", mssqlIndexCompression=" + _indexCompression;
    }
  }
}

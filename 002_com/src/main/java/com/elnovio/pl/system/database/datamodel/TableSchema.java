/*
 * Builds an in-memory description of one database table: its columns, primary key, foreign keys
 * and column-based indexes, plus its storage settings. The constructor does all the work once,
 * asking the current database's catalog support for columns, the primary key name and index
 * schemas, and using the raw foreign key and index rows passed in. Lookups later go through maps
 * keyed by column or index name. Other methods compare the stored columns against a table
 * definition or build CREATE TABLE text, both through the database's back-end support objects.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;
import com.elnovio.pl.system.database.support.RawForeignKeyConstraintRow;

import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableSchema implements PersistedTableSchema {

  /**
   * Requires non-null name and fkConstraintRows, since name is case-converted and fkConstraintRows
   * is sized right away; partitioningDetails may be null.
   */
  public TableSchema(DatabaseSchema dbSchema,
                     String name,
                     String tablespace,
                     String lobTablespace,
                     int objectID,
                     String compression,
                     List<RawColumnBasedIndexRow> rawColumnBasedIndexRows,
                     List<RawForeignKeyConstraintRow> fkConstraintRows,
                     Map<String, Object> partitioningDetails,
                     Map<String, Map<String, Object>> indexPartitioningDetails) {
    _dbSchema = dbSchema;
    _name = name;
    _tablespace = tablespace;
    _lobTablespace = lobTablespace;  // may be null -- that's normal
    _objectID = objectID;
    _compression = compression;  // may be null -- that's normal
    _lowerCaseName = name.toLowerCase();
    _upperCaseName = name.toUpperCase();
    // A null argument becomes an empty map, so getPartitioningDetails never returns null and
    // lookups on it need no null check.
    _partitioningDetails = partitioningDetails == null ? Collections.<String, Object>emptyMap() : partitioningDetails;

    // Order matters: the primary key must exist before the index build, which moves the unique ID
    // index onto it instead of listing it as a user index.
    buildColumnSchemas();
    buildPrimaryKeyConstraintSchema();
    buildForeignKeyConstraintSchemas(fkConstraintRows);
    buildColumnBasedIndexSchemas(rawColumnBasedIndexRows, indexPartitioningDetails);

    // Only user indexes are named here, lowercased, in the map's key iteration order; an ID index
    // moved to the primary key is not included.
    _allIndexNames = new String[_allColumnBasedIndexesMap.size()];
    int indexNumber = 0;
    for(Iterator<String> iterator = _allColumnBasedIndexesMap.keySet().iterator(); iterator.hasNext();) {
      _allIndexNames[indexNumber++] = iterator.next().toLowerCase();
    }
  }
  
  @Override
  public String getName() {
    return _name;
  }
  
  @Override
  public String getLowerCaseName() {
    return _lowerCaseName;
  }
  
  @Override
  public String getUpperCaseName() {
    return _upperCaseName;
  }

  public DatabaseSchema getDatabaseSchema() {
    return _dbSchema;
  }
  
  public String getTablespace() {
    return _tablespace;
  }

  public String getLobTablespace() { // may be null
    return _lobTablespace;
  }

  public int getObjectID() {
    return _objectID;
  }

  public String getCompression() { // may be null
    return _compression;
  }

  public ColumnSchema[] getColumnSchemas() {
    return _allColumns;
  }
  
  @Override
  public ColumnSchema getColumnSchema(String columnName) {
    return	_allColumnsMap.get(columnName);
  }
  
  public ForeignKeyConstraintSchema[] getForeignKeyConstraintSchemas() {
    return(_foreignKeyConstraintSchemas);
  }
  
  /**
   * When two foreign keys share a column, this returns the one built last, because later map
   * entries replace earlier ones.
   */
  public ForeignKeyConstraintSchema getForeignKeyConstraintSchemaByColumnName(String columnName) {
    return (_allForeignKeyConstraintsByColumnNameMap.get(columnName));
  }

  public PrimaryKeyConstraintSchema getPrimaryKeyConstraintSchema() {
    return(_primaryKeyConstraintSchema);
  }

  public ColumnBasedIndexSchema[] getColumnBasedIndexes() {
    return(_columnBasedIndexes);
  }

  public Map<String, Object> getPartitioningDetails() {
    return _partitioningDetails;
  }

  /**
   * With no partitioning details the map is empty, so the lookup yields null and the result is
   * false.
   */
  public boolean isHashPartitioned() {
    return _partitioningDetails != null &&
           "HASH".equals(_partitioningDetails.get("Partitioning Type"));
  }

  public ColumnBasedIndexSchema getColumnBasedIndexSchema(
      String indexName
  ) {
    return(_allColumnBasedIndexesMap.get(indexName));
  }

  /**
   * Treats every key column as ascending, so ("A", "B") is searched as A asc, B asc.
   */
  public ColumnBasedIndexSchema getColumnBasedIndexSchemaByKeyColumns(String ... keyColumnNames) {
    boolean ascending[] = new boolean[keyColumnNames.length];
    for (int i = 0; i < keyColumnNames.length; i++) {
      ascending[i] = true;
    }
    return getColumnBasedIndexSchemaByKeyColumns(keyColumnNames, ascending);
  }

  /**
   * Returns the first user index whose key columns have the same count, the same order, names
   * equal ignoring case, and the same directions; otherwise null. Because a primary key takes the
   * unique ID index out of the user list, a search for just "ID" can return null.
   */
  public ColumnBasedIndexSchema getColumnBasedIndexSchemaByKeyColumns(String keyColumnNames[], boolean ... keyColumnAscendingFlags) {
    // The caller must give one direction flag per key column name.
    assert(keyColumnNames.length == keyColumnAscendingFlags.length);
    if(_columnBasedIndexes != null) {
      for (ColumnBasedIndexSchema columnBasedIndex : _columnBasedIndexes) {
        // Match on key column names and sort directions
        KeyColumnSchema[] keyColumns = columnBasedIndex.getKeyColumns();
        if (keyColumns.length == keyColumnNames.length) {
          boolean match = true;
          for (int i = 0; i < keyColumns.length; i++) {
            if (!keyColumns[i].getName().equalsIgnoreCase(keyColumnNames[i]) ||
                keyColumns[i].isAscending() != keyColumnAscendingFlags[i]) {
              match = false;
              break;
            }
          }
          if (match) {
            return (columnBasedIndex);
          }
        }
      }
    }
    return(null);
  }

  public String[] getAllIndexNames() {
    return _allIndexNames;
  }

  /**
   * Stops at the first mismatch; after the count and nullable checks pass, each column also costs
   * one database round trip for the type check.
   */
  public boolean matchesColumnsInAbstractDBTable(AbstractDBTable table) {
    SourceColumn[] sourceColumns = table.getPhysicalColumns();
    
    // first check for number of columns
    if (sourceColumns.length != _allColumns.length) {
      return false;
    }

    // check that each column matches...
    for(SourceColumn sourceColumn : sourceColumns) {
      ColumnSchema	cmd = getColumnSchema(sourceColumn.getName());

      // column must exist
      if (cmd == null) {
        return(false);
      }
      
      // ensure nullable flag agrees
      if (cmd.isNullable() != sourceColumn.isNullableInDatabase()) {
          return(false);
      }
      
      // use back-end specific check for data types

      String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnTypeMatchesSQL(_name, sourceColumn, true, true);
      if (DatabaseDependencies.getDatabase().selectInteger(sql) == 0) {
        return false;
      }
    }
    
    return(true);
  }
  
  /**
   * Joins each column's create clause with ", " in column order, so clauses "A x" and "B y" give
   * "A x, B y", then passes the text to the DDL support with this table's tablespace.
   */
  public String getCreateTableSQL(String physicalTableName) {
    StringBuilder colList = new StringBuilder();
    boolean firstCol = true;
  
    for(ColumnSchema columnSchema : _allColumns) {
      if (firstCol) {
        firstCol = false;
      } else {
        colList.append(", ");
      }

      colList.append(columnSchema.getCreateTableClause());

    }
    
    return DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateTableSQL(physicalTableName, colList.toString(), _tablespace);
  }

  // local methods

  private void buildColumnSchemas() {
    // If two columns share a name, the later one replaces the earlier in the map, but both stay in
    // the array.
    _allColumns = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchemas(_name);
    for (ColumnSchema allColumn : _allColumns) {
      _allColumnsMap.put(allColumn.getName(), allColumn);
    }
  }

  /*
   * Note: This must be run after buildPrimaryKeyConstraintSchema() has run since the unique
   * index on the 'ID' column is attached to the primary key constraint schema here.
   */
  private void buildColumnBasedIndexSchemas(
      List<RawColumnBasedIndexRow> rawColumnBasedIndexRows,
      Map<String, Map<String, Object>> indexPartitioningDetails
  ) {
    List<ColumnBasedIndexSchema> userIndexes;
    // The catalog support receives this object while it is still being built, with columns and
    // primary key already set but indexes not yet.
    List<ColumnBasedIndexSchema> tmpIndexes = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnBasedIndexSchemas(this, rawColumnBasedIndexRows, indexPartitioningDetails);
    if(_primaryKeyConstraintSchema != null) {
      // Strip out a primary key by ID from the user indexes
      userIndexes = new ArrayList<>();
      for(ColumnBasedIndexSchema cbis : tmpIndexes) {
        String keyColumnNames[] = cbis.getKeyColumnNames();
        // A unique single-column index on ID, in any letter case, counts as the primary key index;
        // if several match, the last one stays attached.
        if(cbis.isUnique() && (keyColumnNames.length == 1) && keyColumnNames[0].equalsIgnoreCase("ID")) {
          // Reattach schema -- treat this as the primary key index as well
          _primaryKeyConstraintSchema.setColumnBasedIndexSchema(cbis);
        } else {
          // Otherwise treat as a user index
          userIndexes.add(cbis);
        }
      }
    } else {
      // No primary key by ID, so treat all indexes as user indexes
      userIndexes = tmpIndexes;
    }
    // Only indexes kept in userIndexes reach the array and the name map.
    _columnBasedIndexes = userIndexes.toArray(new ColumnBasedIndexSchema[userIndexes.size()]);
    for(ColumnBasedIndexSchema cbimd : _columnBasedIndexes) {
      _allColumnBasedIndexesMap.put(cbimd.getName(), cbimd);
    }
  }
  
  private void buildPrimaryKeyConstraintSchema() {
    String pkConstraintName = DatabaseDependencies.getDatabase().getDBCatalogSupport().getPrimaryKeyName(_name);
    // A null name means the table has no primary key; when one exists it is always modeled on the
    // column "ID".
    if (pkConstraintName != null) {
      _primaryKeyConstraintSchema = new PrimaryKeyConstraintSchema(_name, pkConstraintName, "ID");
    }
  }

  private void buildForeignKeyConstraintSchemas(List<RawForeignKeyConstraintRow> rawForeignKeyConstraintRows) {
    // The array keeps every row in input order, one schema per row.
    _foreignKeyConstraintSchemas = new ForeignKeyConstraintSchema[rawForeignKeyConstraintRows.size()];
    for(int ctr=0; ctr<_foreignKeyConstraintSchemas.length; ctr++) {
      RawForeignKeyConstraintRow rawFKCR = rawForeignKeyConstraintRows.get(ctr);
      _foreignKeyConstraintSchemas[ctr] = new ForeignKeyConstraintSchema(rawFKCR.getTableName(), rawFKCR.getConstraintName(), rawFKCR.getColumnName(), rawFKCR.getReferencedTableName());
      _allForeignKeyConstraintsByColumnNameMap.put(rawFKCR.getColumnName(), _foreignKeyConstraintSchemas[ctr]);
    }
  }

  @Override
  public String toString() {
   return getName();
  }

  private String _name;
  private String _tablespace;
  private String _lobTablespace;
  private int _objectID;
  private String _compression;  // may be null
  private String _lowerCaseName;
  private String _upperCaseName;
  private DatabaseSchema _dbSchema;
  private ColumnSchema[] _allColumns;
  /**
   * Maps column name to schema; filled only by buildColumnSchemas.
   */
  private Map<String, ColumnSchema> _allColumnsMap = new CiHashMap<>();
  private PrimaryKeyConstraintSchema _primaryKeyConstraintSchema = null;
  private ForeignKeyConstraintSchema[] _foreignKeyConstraintSchemas;
  /**
   * Keyed by the foreign key's own column; one entry per column name.
   */
  private Map<String, ForeignKeyConstraintSchema> _allForeignKeyConstraintsByColumnNameMap = new CiHashMap<>();
  private ColumnBasedIndexSchema[] _columnBasedIndexes;
  /**
   * Holds user indexes only, keyed by index name.
   */
  private Map<String, ColumnBasedIndexSchema> _allColumnBasedIndexesMap = new CiHashMap<>();
  private String[] _allIndexNames;
  private Map<String, Object> _partitioningDetails; // may be empty
}

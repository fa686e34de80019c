package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;
import com.elnovio.pl.system.database.support.RawForeignKeyConstraintRow;

import gw.util.CaseInsensitiveHashMap;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Metadata class that describes a table in the database.
 */
public class TableSchema implements Nameable {
  /**
   * Name of the table.
   */
  private String _name;

  private String _tablespaceName;

  private String _lobTablespaceName;

  private int _objectID;

  private String _compression;

  private int _unusedColumnCount;

  /**
   * lower-case version of the name of the table.
   */
  private String _lowerCaseName;

  /**
   * upper-case version of the name of the table.
   */
  private String _upperCaseName;

  /**
   * Reference to the DatabaseSchema object that represents the entire
   * database schema to which this table belongs.
   */
  private DatabaseSchema _dbSchema;

  /**
   * Array of ColumnSchema objects that represent the columns in this table.
   */
  private ColumnSchema[] _allColumns;

  /**
   * Map of ColumnSchema objects, keyed by column name. This "maps" to the
   * info stored in _allColumns.
   */
  private Map<String, ColumnSchema> _allColumnsMap = new CaseInsensitiveHashMap();

  // Constraint Info section

  /**
   * Primary Key Constraint (usually a single ID column) of this table.
   */
  private PrimaryKeyConstraintSchema _primaryKeyConstraintSchema = null;

  /**
   * List of ForeignKeyConstraintSchemas to which this table's columns refer.
   */
  private ForeignKeyConstraintSchema[] _foreignKeyConstraintSchemas;

  /**
   * Map of ForeignKeyConstraints, where this table's column-name is the key.
   * The values of the map are the corresponding ForeignKeyConstraintsSchema objects.
   */
  private Map<String, ForeignKeyConstraintSchema> _allForeignKeyConstraintsByColumnNameMap = new CaseInsensitiveHashMap();

  // End Constraint Info section

  // Index Info section
  /**
   * An array of ColumnBasedIndexSchemas, representing the column-based indexes on
   * this table, not including the columns-based index that the primary key creates.
   */
  private ColumnBasedIndexSchema[] _columnBasedIndexes;

  /**
   * A map indexed by index name of the column based index schema objects that this table has.
   */
  private Map<String, ColumnBasedIndexSchema> _allColumnBasedIndexesMap = new CaseInsensitiveHashMap();

  /**
   * A map indexed by index name of the functional based index schema objects that this table has.
   */
  private Map _allFunctionalIndexesMap = new CaseInsensitiveHashMap();

  /**
   * Lower-case names of all indexes on this table.
   */
  private String[] _allIndexNames;
  
  public TableSchema(DatabaseSchema dbSchema,
                     String name,
                     String tablespaceName,
                     String lobTablespaceName,
                     int objectID,
                     String compression,
                     int unusedColumnCount,
                     List<RawColumnBasedIndexRow> columnBasedIndexRows,
                     List<RawForeignKeyConstraintRow> fkConstraintRows){
    _dbSchema = dbSchema;
    _name = name;
    _tablespaceName = tablespaceName;
    _lobTablespaceName = lobTablespaceName;
    _objectID = objectID;
    _compression = compression;
    _unusedColumnCount = unusedColumnCount;

    _lowerCaseName = name.toLowerCase();
    _upperCaseName = name.toUpperCase();

    buildColumnSchemas();
    // The primary key must be built before the indexes, because buildColumnBasedIndexSchemas needs
    // it to move the unique ID index out of the user index list.
    buildPrimaryKeyConstraintSchema();
    buildForeignKeyConstraintSchemas(fkConstraintRows);
    buildColumnBasedIndexSchemas(columnBasedIndexRows);

    // This is sized from both maps, so it has no slot for the primary key index, which was never
    // added to _allColumnBasedIndexesMap. Names are lower-cased whatever case the maps were keyed
    // with.
    _allIndexNames = new String[_allColumnBasedIndexesMap.size() + _allFunctionalIndexesMap.size()];
    int indexNumber = 0;
    Iterator<String> iterator = _allColumnBasedIndexesMap.keySet().iterator();
    while(iterator.hasNext()){
      _allIndexNames[indexNumber++] = iterator.next().toLowerCase();
    }

    // Functional index names follow all column-based names in the same array.
    iterator = _allFunctionalIndexesMap.keySet().iterator();
    while(iterator.hasNext()){
      _allIndexNames[indexNumber++] = iterator.next().toLowerCase();
    }
  }

  @Override
  public String getName() {
    return _name;
  }

  public String getLowerCaseName() {
    return _lowerCaseName;
  }

  public String getUpperCaseName(){
    return _upperCaseName;
  }

  public DatabaseSchema getDatabaseSchema() {
    return _dbSchema;
  }

  public String getTablespaceName() {
    return _tablespaceName;
  }

  public String getLobTablespaceName() {
    return _lobTablespaceName;
  }

  public int getObjectID() {
    return _objectID;
  }

  public int unusedColumnCount() {
    return _unusedColumnCount;
  }
  public String getCompression() {
    return _compression;
  }

  public ColumnSchema[] getColumnSchemas() {
    return _allColumns;
  }

  /**
   * The lookup ignores case. It returns null for an unknown column.
   */
  public ColumnSchema getColumnSchema(String columnName) {
    return _allColumnsMap.get(columnName);
  }

  /**
   * @return an array of ForeignKeyConstraintSchema objects that
   *         represent the foreign key constraints on this table's columns
   */
  public ForeignKeyConstraintSchema[] getForeignKeyConstraintSchemas() {
    return _foreignKeyConstraintSchemas;
  }

  public ForeignKeyConstraintSchema getForeignKeyConstraintSchemaByColumnName(String columnName) {
    // The lookup ignores case. If two constraints share a column, the one built last wins.
    return _allForeignKeyConstraintsByColumnNameMap.get(columnName);
  }

  public Map<String, ForeignKeyConstraintSchema> getForeignKeyConstraintsByColumnNameMap(){
    return _allForeignKeyConstraintsByColumnNameMap;
  }

  /**
   * Constraint Info
   *
   * @return the primary key constraint schema of this table, or null if table doesn't have
   * one.
   */
  public PrimaryKeyConstraintSchema getPrimaryKeyConstraintSchema() {
    return _primaryKeyConstraintSchema;
  }
 
  public ColumnBasedIndexSchema[] getColumnBasedIndexes() {
    return _columnBasedIndexes;
  }

  public ColumnBasedIndexSchema getColumnBasedIndexSchema(String indexName) {
    return _allColumnBasedIndexesMap.get(indexName);
  }

  /**
   * This builds a new set on every call. It only searches the user indexes, so the primary key
   * index is never returned.
   */
  public Set<ColumnBasedIndexSchema> getColumnBasedIndexes(ColumnSchema keyColumn) {
    Set<ColumnBasedIndexSchema> indexes = new HashSet<ColumnBasedIndexSchema>();
    for (ColumnBasedIndexSchema columnBasedIndex : _columnBasedIndexes) {
      if (columnBasedIndex.contains(keyColumn)) {
        indexes.add(columnBasedIndex);
      }
    }
    return indexes;
  }

  public String[] getAllIndexNames(){
    return _allIndexNames;
  }

  /**
   * This routine determines whether the abstractDBTable is upgrade-compatible
   * with this TableSchema instance.
   */
  public boolean isUpgradeCompatibleWithTable(AbstractDBTable table) {
    SourceColumn[]                  sourceColumns = table.getPhysicalColumns();
    List<SourceColumn> newSourceColumns    = new ArrayList<SourceColumn>();
    Set<ColumnSchema>             deadCMDs      = new HashSet<ColumnSchema>();

    // Every schema column starts out as unmatched. Any column still here after the loop has no
    // source column and makes the table incompatible.
    deadCMDs.addAll(_allColumnsMap.values());

    // The new definition may add columns, but it must not have fewer than the schema.
    if (sourceColumns.length < _allColumns.length) {
      return false;
    }
    for (SourceColumn sourceColumn : sourceColumns) {
      ColumnSchema cmd = getColumnSchema(sourceColumn.getName());

      // Unknown source columns are only collected here. They are checked for nullability after all
      // known columns pass.
      if (cmd == null) {
        newSourceColumns.add(sourceColumn);
        continue;
      }
      deadCMDs.remove(cmd);

      // Differing nullability only blocks the upgrade when the database cannot alter it in place.
      if (!DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsAlteringColumnNullability() &&
              cmd.isNullable() != sourceColumn.isNullableInDatabase()) {
        return false;
      }

      // Length is compared only when the database cannot alter it, so a length change alone stays
      // compatible where altering is supported.
      boolean  compareLength = !DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsAlteringColumnLength();

      String       sql       = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnTypeMatchesSQL(_name, sourceColumn, true, compareLength);
      // The catalog query returns a count, and zero means the column type does not match. One
      // query runs per source column.
      if (DatabaseDependencies.getDatabase().selectInteger(sql) == 0) {
        return false;
      }
    }
    if (deadCMDs.size() > 0) {
      return false;
    }
    for (SourceColumn newColumn : newSourceColumns) {
      // A new NOT NULL column makes the table incompatible, since existing rows would have no
      // value for it.
      if (!newColumn.isNullableInDatabase()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares the column information of the table represented by the passed
   * AbstractDBTable instance with the column information of the table for which this
   * TableSchema instance represents.  Answers true if all columns of this
   * instance match (in name, nullability, and type)
   * the columns of the instance passed in.
   */
  public boolean matchesColumnsInAbstractDBTable(AbstractDBTable table) {
    SourceColumn[] sourceColumns = table.getPhysicalColumns();

    // Unlike the upgrade check, this one is strict: a missing column, differing nullability or
    // differing length always fails.
    if (sourceColumns.length != _allColumns.length) {
      return false;
    }

    for (SourceColumn sourceColumn : sourceColumns) {
      ColumnSchema cmd = getColumnSchema(sourceColumn.getName());

      if (cmd == null) {
        return false;
      }

      if (cmd.isNullable() != sourceColumn.isNullableInDatabase()) {
        return false;
      }
      String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnTypeMatchesSQL(_name, sourceColumn, true, true);
      if (DatabaseDependencies.getDatabase().selectInteger(sql) == 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return a String containing the SQL to re-create this table with the given name, including all of its columns.
   */
  public String getCreatTableSQL(String tableName) {
    // This flag is passed on so the create statement can place CLOB or BLOB data in the LOB
    // tablespace.
    boolean containsLargeColunn = false;
    StringBuilder colList = new StringBuilder();
    boolean firstCol = true;

    for (final ColumnSchema columnSchema : _allColumns) {
      final int jdbcType = columnSchema.getJdbcType();
      if (jdbcType == Types.CLOB || jdbcType == Types.BLOB) {
        containsLargeColunn = true;
      }
      
      // Separators go between clauses only, so two columns give "A ..., B ..." with no trailing
      // comma.
      if (firstCol) {
        firstCol = false;
      } else {
        colList.append(", ");
      }

      colList.append(columnSchema.getCreateTableClause());
    }
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getCreateTableSQLSpecifyingPhysicalTablespace(tableName, colList.toString(), getTablespaceName(), containsLargeColunn, getLobTablespaceName());
  }

  private void buildColumnSchemas() {
    List<ColumnSchema> cmdList = new ArrayList<ColumnSchema>();

    // Columns come from the live database catalog rather than the data model.
    _allColumns = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchemas(_name);

    for (ColumnSchema allColumn : _allColumns) {
      // The map ignores case. Two catalog names differing only in case would stay in the array but
      // share one map entry.
      _allColumnsMap.put(allColumn.getName(), allColumn);
    }
  }

  private void buildColumnBasedIndexSchemas(List<RawColumnBasedIndexRow> rawColumnBasedIndexRows) {
    List<ColumnBasedIndexSchema> tmpIndexes = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnBasedIndexSchemas(this, rawColumnBasedIndexRows);

    // extract the primary key from indexes
    List<ColumnBasedIndexSchema> userIndexes;
    if (_primaryKeyConstraintSchema != null) {
      userIndexes = new ArrayList<ColumnBasedIndexSchema>();
      for (ColumnBasedIndexSchema cbis : tmpIndexes) {
        String[] keyColumnNames = cbis.getKeyColumnNames();
        // The primary key index is recognised as a unique index on the single column ID, in any
        // case. It is attached to the key instead of being listed as a user index.
        if (cbis.isUnique() && keyColumnNames.length == 1 && keyColumnNames[0].equalsIgnoreCase("ID")) {
          // this is the PK, add it there
          _primaryKeyConstraintSchema.setColumnBasedIndexSchema(cbis);
        } else {
          userIndexes.add(cbis);
        }
      }
    } else {
      // Without a primary key, every index is kept as a user index.
      userIndexes = tmpIndexes;
    }

    _columnBasedIndexes = userIndexes.toArray(new ColumnBasedIndexSchema[0]);

    for (ColumnBasedIndexSchema cbimd : _columnBasedIndexes) {
      _allColumnBasedIndexesMap.put(cbimd.getName(), cbimd);
    }
  }

  private void buildPrimaryKeyConstraintSchema() {
    String pkConstraintName = DatabaseDependencies.getDatabase().getDBCatalogSupport().getPrimaryKeyNameFromDatabase(_name);
    if (pkConstraintName != null) {
      // The key column is always taken to be ID; only the constraint name comes from the database.
      _primaryKeyConstraintSchema = new PrimaryKeyConstraintSchema(_name, pkConstraintName, "ID");
    }
  }

  private void buildForeignKeyConstraintSchemas(List<RawForeignKeyConstraintRow> rawForeignKeyConstraintRows) {
    // Each raw row becomes one single-column constraint, in row order.
    _foreignKeyConstraintSchemas = new ForeignKeyConstraintSchema[rawForeignKeyConstraintRows.size()];

    for (int ctr = 0; ctr < _foreignKeyConstraintSchemas.length; ctr++) {
      RawForeignKeyConstraintRow rawFKCR = rawForeignKeyConstraintRows.get(ctr);

      _foreignKeyConstraintSchemas[ctr] =
        new ForeignKeyConstraintSchema(rawFKCR.getTableName(), rawFKCR.getConstraintName(), rawFKCR.getColumnName(), rawFKCR.getReferencedTableName());
      _allForeignKeyConstraintsByColumnNameMap.put(rawFKCR.getColumnName(), _foreignKeyConstraintSchemas[ctr]);
    }
  }
}

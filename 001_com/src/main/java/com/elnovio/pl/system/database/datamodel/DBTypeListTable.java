package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.metadata.schema.dm2.IndexColNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNodeBuilder;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.datamodel.consistencychecker.AbstractDBTableConsistencyCheckerSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.DBTypeListTableUpgradeSupport;
import com.elnovio.pl.system.database.metadata.typelist.TypeListColumnMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;

import gw.datatype.JdbcType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DBTypeListTable extends AbstractDBTable implements Upgradeable {

  /**
   * Returns the name of the database table registered in the data model for the given type list.
   */
  public static String getTableName(ITypeList type) {
    // The data model must already hold a table for this type list. A missing one ends in an
    // exception rather than a null name.
    return DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTable(type).getName();
  }

  private ITypeList _typeList;

  private DBTypeKey[] _dbTypeKeys;

  private SourceColumn _idColumn;

  private SourceColumn _typeCodeColumn;

  private DBTypeListTableUpgradeSupport _upgradeSupport;

  DBTypeListTable(String tableName, String tableSpace, ITypeList typeList) {
    super(tableName, tableSpace, false);
    _typeList = typeList;

    // One DBTypeKey per type key, then sorted by ID. getDBTypeKeysOrderedByID relies on this
    // order.
    List typeKeys = typeList.getTypeKeys();
    _dbTypeKeys = new DBTypeKey[typeKeys.size()];
    for (int i = 0; i < _dbTypeKeys.length; i++) {
      _dbTypeKeys[i] = new DBTypeKey((TypeKey) typeKeys.get(i));
    }

    Comparator<DBTypeKey> dbTypeKeyComparator = DBTypeKey.getTypeKeyIDComparator();
    Arrays.sort(_dbTypeKeys, dbTypeKeyComparator);

    List<SourceColumn> allColumnsList = new ArrayList<SourceColumn>();
    // Columns are created in metadata order, and _physicalColumns keeps that order. The ID and
    // typecode columns are remembered so they can be reached directly.
    for (TypeListColumnMetadata columnMetadata : TypeListTableMetadata.getInstance().getColumns()) {
      SourceColumn sourceColumn = createSourceColumn(columnMetadata, allColumnsList);
      if (TypeListTableMetadata.getInstance().getIdColumn().getName().equals(columnMetadata.getName())) {
        _idColumn = sourceColumn;
      } else if (TypeListTableMetadata.getInstance().getTypecodeColumn().getName().equals(columnMetadata.getName())) {
        _typeCodeColumn = sourceColumn;
      }
    }
    // sanity check that we actually did something
    assert _idColumn != null: "Did not set ID column";
    assert _typeCodeColumn != null: "Did not set typecode column";
    _physicalColumns = allColumnsList.toArray(new SourceColumn[allColumnsList.size()]);
  }

  private SourceColumn createSourceColumn(TypeListColumnMetadata columnMetadata, List<SourceColumn> allColumnsList) {
    // Every column that the metadata does not mark as required becomes nullable.
    SourceColumn column = new SourceColumn(columnMetadata.getName(), this, columnMetadata.getDefaultValue(),
        !columnMetadata.isRequired(), columnMetadata.getDataType(), false, false, false, false, null, false, false,
        false, false, false, false, null, null, !columnMetadata.isRequired(), null, null, false, false, false, false,
        false, null, false);
    addColumnToList(column, allColumnsList);
    return column;
  }

  public ITypeList getTypeList() {
    return _typeList;
  }

  @Override
  public boolean isTemporaryTable() {
    return false;
  }

  SourceColumn getIDColumn() {
    return _idColumn;
  }

  public SourceColumn getTypeCodeColumn() {
    return _typeCodeColumn;
  }

  /**
   * This returns the internal array, not a copy. Callers see any later reordering by
   * resortTypeKeys.
   */
  public DBTypeKey[] getDBTypeKeysOrderedByID() {
    return _dbTypeKeys;
  }

  @Override
  public ConsistencyCheckList getConsistencyChecks(Map<String, AbstractDBTable> allTableMap) {
    AbstractDBTableConsistencyCheckerSupport ccSupport = new AbstractDBTableConsistencyCheckerSupport(this);
    return ccSupport.buildConsistencyChecks(allTableMap);
  }

  @Override
  public AbstractDBTableUpgradeSupport getUpgradeSupport() {
    return getTypeListUpgradeSupport();
  }

  /**
   * A typelist table has no DBTable behind it, so this always returns null.
   */
  @Override
  public DBTable getDBTable() {
    return null;
  }

  /**
   * Created on the first call and reused after that. getUpgradeSupport returns the same instance.
   */
  public DBTypeListTableUpgradeSupport getTypeListUpgradeSupport() {
    if (_upgradeSupport == null) {
      _upgradeSupport = new DBTypeListTableUpgradeSupport(this);
    }
    return _upgradeSupport;
  }

  /**
   * Sorts the typekeys of this typelist again by ID.
   */
  public void resortTypeKeys() {
    Arrays.sort(_dbTypeKeys,DBTypeKey.getTypeKeyIDComparator());
  }

  /**
   Returns the unique index on the typecode column.
   */
  @Override
  public IndexNode[] determineColumnBasedIndexesForTable() {
    // The index name drops the first three characters of the table name. For example, a table
    // "tl_Color" gives "Coloru1". The name must be at least three characters long.
    IndexNode index = new IndexNodeBuilder()
      .withUnique(true)
      .withName(_name.substring(3) + "u1")
      .withDesc("Unique index on typecode column")
      .withIndexCol(new IndexColNodeBuilder()
      	.withName(TypeListTableMetadata.getInstance().getTypecodeColumn().getName())
      	.withKeyPosition(1)
      	.withSortAscending(true))
      .create();
    IndexNode[] indexes = {index};
    return indexes;
  }
  
  public TypeListTableRow[] getContentsFromDatabase(TableSchema tableSchema) {
    ColumnSchema col = tableSchema.getColumnSchema(TypeListTableMetadata.getInstance().getTypecodeColumn().getName());
    // typecode column missing means database is broken (should not happen)
    if (col == null) {
      throw new IllegalStateException(
          "Typelist table must at least have typecode column. Table: " + tableSchema.getName());
    }

    // resultTypes and resultColumns are kept parallel. Entry i describes SELECT column i and
    // element i of each row array.
    ArrayList<JdbcType> resultTypes = new ArrayList<JdbcType>();
    ArrayList<TypeListColumnMetadata> resultColumns = new ArrayList<TypeListColumnMetadata>();

    // Only columns that exist in both the database and the metadata are selected. Extra database
    // columns are ignored.
    for (ColumnSchema columnSchema : tableSchema.getColumnSchemas()) {
      // we only care about columns we know about
      TypeListColumnMetadata columnMetadata = TypeListTableMetadata.getInstance().getColumn(columnSchema.getName());
      if (columnMetadata == null) {
        continue;
      }
      JdbcType jdbcType = columnMetadata.getDataType().asPersistentDataType().getJdbcType();
      resultTypes.add(jdbcType);
      resultColumns.add(columnMetadata);
    }

    // build the SELECT statement
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT ");
    // With columns "id" and "typecode" on table T, this builds "SELECT id, typecode FROM T".
    for (int i = 0; i < resultColumns.size(); i++) {
      if (i > 0) {
        sql.append(", ");
      }
      TypeListColumnMetadata columnMetadata = resultColumns.get(i);
      sql.append(columnMetadata.getName());
    }
    sql.append(" FROM ").append(_name);

    // read data
    List dbRows = DatabaseDependencies.getDatabase().read(resultTypes.toArray(new JdbcType[resultTypes.size()]), sql.toString());
    ArrayList<TypeListTableRow> result = new ArrayList<TypeListTableRow>(dbRows.size());
    for (Object dbRow : dbRows) {
      result.add(new TypeListTableRow(resultColumns, (Object[])dbRow));
    }
    return result.toArray(new TypeListTableRow[result.size()]);
  }

  
  /**
   * Returns an array of typelist table rows from the DB that represent <code>tableschema</code> that have typecodes that
   * no longer exist in the code. This method performs a comparison of the typekeys defined by the code and the contents
   * of the <code>tableSchema</code> to specifically identify orphaned DB rows.
   * 
   * @return An array of the orphaned rows or an empty array if there aren't any.
   * 
   */
  public TypeListTableRow[] getOrphanedTypeListTableRows(TableSchema tableSchema) {
    
    // A type list with no keys reports no orphans without reading the table, even if the table has
    // rows.
    if (_dbTypeKeys.length == 0) {
      return new TypeListTableRow[0];
    }
    // Typecodes are matched ignoring case, so a row "ABC" is not an orphan when the code defines
    // "abc".
    Map<String, DBTypeKey> typeKeyMap = new CaseInsensitiveHashMap();
    
    // place the DBTypeKeys into a map keyed by the typecode
    for (DBTypeKey dbTypeKey : _dbTypeKeys) {
      typeKeyMap.put(dbTypeKey.getTypeCode(), dbTypeKey);
    }
    
    // get the contents of the DB table associated with this DBTypeListTable
    TypeListTableRow[] tltrs = getContentsFromDatabase(tableSchema);
    
    
    List<TypeListTableRow> orphans = new ArrayList<TypeListTableRow>();
    
    // for each row of the DB content
    
    for (TypeListTableRow tltr : tltrs) {
      
      if (!typeKeyMap.containsKey(tltr.getTypeCode())) {
        orphans.add(tltr);
      }
      
    }
    
    return orphans.toArray(new TypeListTableRow[orphans.size()]);
    
  }
}

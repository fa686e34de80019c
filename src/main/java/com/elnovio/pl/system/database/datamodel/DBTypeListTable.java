package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.metadata.schema.dm2.IndexColNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNodeBuilder;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.datamodel.consistencychecker.AbstractDBTableConsistencyCheckerSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.DBTypeListTableUpgradeSupport;
import com.elnovio.pl.system.database.metadata.typelist.TypeListColumnMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.typelist.TypeKeyIDResolverBase;

import gw.api.database.DatabaseRow;
import gw.datatype.GWJdbcType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object representation of a database table which was generated from a TypeList.
 */
public class DBTypeListTable extends AbstractDBTable
{
  public static String getTableName(ITypeList type)
  {
    return DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTable(type).getName();
  }

  private final ITypeList _typeList;
  private final DBTypeKey[] _dbTypeKeys;
  private SourceColumn _idColumn;
  private SourceColumn _typeCodeColumn;
  private DBTypeListTableUpgradeSupport _upgradeSupport;

  /**
   * map of typecode to typelist id, loaded from the database and cleared
   * when invalidateContentsCache()
   */
  private final Map<String, Integer> _typeKeyIDs = new HashMap<>();

  /**
   * the list of rows on the db table, loaded from the db and nulled
   * when invalidateContentsCache()
   */
  private List<TypeListTableRow> _contents = null;

  DBTypeListTable(String tableName, ITypeList typeList)
  {
    super(tableName);
    _typeList = typeList;

    // Takes every raw typekey. Sorting by ID resolves each key's ID right here, so the resolver
    // must already answer for this typelist.
    List typeKeys = InternalMethods.asITypeListTypeInternal(typeList).getTypeKeysRaw(true);
    _dbTypeKeys = new DBTypeKey[typeKeys.size()];
    for (int index = 0; index < _dbTypeKeys.length; index++) {
      _dbTypeKeys[index] = new DBTypeKey((TypeKey)typeKeys.get(index));
    }
    Comparator<DBTypeKey> dbTypeKeyComparator = DBTypeKey.getTypeKeyIDComparator();
    // Keeps the order that getDBTypeKeysOrderedByID promises.
    Arrays.sort(_dbTypeKeys, dbTypeKeyComparator);

    List<SourceColumn> allColumnsList = new ArrayList<SourceColumn>();
    // Every metadata column becomes a physical column. The ID and typecode columns are picked out
    // by name and must both be present.
    for (TypeListColumnMetadata columnMetadata : TypeListTableMetadata.getInstance().getColumns()) {
      SourceColumn sourceColumn = createSourceColumn(columnMetadata, allColumnsList);
      if (TypeListTableMetadata.getInstance().getIdColumn().getName().equals(columnMetadata.getName())) {
        _idColumn = sourceColumn;
      } else if (TypeListTableMetadata.getInstance().getTypecodeColumn().getName().equals(columnMetadata.getName())) {
        _typeCodeColumn = sourceColumn;
      }
    }

    assert _idColumn != null : "Did not set ID column";
    assert _typeCodeColumn != null : "Did not set typecode column";

    _physicalColumns = allColumnsList.toArray(new SourceColumn[allColumnsList.size()]);
  }

  private SourceColumn createSourceColumn(TypeListColumnMetadata columnMetadata, List<SourceColumn> allColumnsList)
  {
    // Nullability follows isRequired, and the same negation is passed again further down the
    // argument list.
    SourceColumn column =
      new SourceColumn(columnMetadata.getName(), this, columnMetadata.getDefaultValue(), // default
          !columnMetadata.isRequired(),  // nullable
          columnMetadata.getDataType(), // data type
          false,
          false,
          false,
          false,
          null,
          false,
          false,
          false,
          false, false,
          false,
          null,
          null,
          !columnMetadata.isRequired(),
          null,
          null,
          false,
          false,
          false,
          false,
          false,
          false,
          null,
          false,
          null,
          null,
          false,
          false,
          false);
    addColumnToList(column, allColumnsList);
    return column;
  }

  @Override
  public DatabaseRow[] getDatabaseRows() {
    DatabaseRow[] databaseRows = super.getDatabaseRows();

    for (DatabaseRow databaseRow : databaseRows) {
      // Flags every row as belonging to a typelist table.
      databaseRow.setTypeListTable(true);
    }
    return databaseRows;
  }

  public ITypeList getTypeList()
  {
    return _typeList;
  }

  public String getTypeListRelativeName()
  {
    return _typeList.getRelativeName();
  }

  @Override
  public boolean isTemporary()
  {
    return false;
  }

  SourceColumn getIDColumn()
  {
    return _idColumn;
  }

  public SourceColumn getTypeCodeColumn()
  {
    return _typeCodeColumn;
  }

  public DBTypeKey[] getDBTypeKeysOrderedByID()
  {
    return _dbTypeKeys;
  }

  @Override
  public ConsistencyCheckList getConsistencyChecks(Map<String, AbstractDBTable> allTableMap)
  {
    AbstractDBTableConsistencyCheckerSupport  ccSupport = new AbstractDBTableConsistencyCheckerSupport(this);
    return ccSupport.buildConsistencyChecks(allTableMap);
  }

  @Override
  public DBTypeListTableUpgradeSupport getUpgradeSupport()
  {
    return getTypeListUpgradeSupport();
  }

  @Override
  public DBTable getDBTable() {
    // A typelist table has no backing DBTable, so this always returns null.
    return null;
  }

  public DBTypeListTableUpgradeSupport getTypeListUpgradeSupport()
  {
    if (_upgradeSupport == null) {
      _upgradeSupport = new DBTypeListTableUpgradeSupport(this);
    }
    return _upgradeSupport;
  }

  @Override
  public IndexNode[] determineColumnBasedIndexesForTable() {

    // The index name drops the first three characters of the table name and appends u1, e.g.
    // "abcdef" becomes "defu1". A table name shorter than three characters throws.
    IndexNode index = new IndexNodeBuilder().withUnique(true)
      .withName(_name.substring(3) + "u1")
      .withDesc("Unique index on typecode column")
      .withIndexCol(new IndexColNodeBuilder().withName(TypeListTableMetadata.getInstance().getTypecodeColumn().getName()).withKeyPosition(1).withSortAscending(true))
      .create();

    return new IndexNode[]{index};
  }


  /**
   * @return the list of typelist table rows in the actual database
   */
  public List<TypeListTableRow> getContentsFromDatabase(TableSchema tableSchema)
  {
    // Loads at most once until invalidateContentsCache. With a null schema, _contents stays null,
    // so an empty list is returned and the next call tries again. The map then holds only the
    // intrinsic typekeys.
    if ( _contents == null )
    {
      _typeKeyIDs.clear();

      if ( tableSchema != null )
      {
        // Simple assertion
        if ( tableSchema.getColumnSchema(TypeListTableMetadata.getInstance().getTypecodeColumn().getName()) == null )
        {
          throw new IllegalStateException("Typelist table must at least have typecode column. Table: " + tableSchema.getName());
        }

        ArrayList<GWJdbcType> resultTypes = new ArrayList<GWJdbcType>();

        ArrayList<TypeListColumnMetadata> resultColumns = new ArrayList<TypeListColumnMetadata>();
        // Only columns present both in the database and in the metadata are read. The types,
        // columns and SELECT list share one order, which TypeListTableRow relies on to map values.
        for ( ColumnSchema columnSchema : tableSchema.getColumnSchemas() )
        {
          TypeListColumnMetadata columnMetadata = TypeListTableMetadata.getInstance().getColumn(columnSchema.getName());
          if ( columnMetadata != null )
          {
            resultTypes.add(columnMetadata.getDataType().asPersistentDataType().getJdbcType());
            resultColumns.add(columnMetadata);
          }
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        for ( int i = 0; i < resultColumns.size(); i++)
        {
          if ( i > 0 )
          {
            sql.append(", ");
          }
          TypeListColumnMetadata columnMetadata = resultColumns.get(i);
          sql.append(columnMetadata.getName());
        }
        sql.append(" FROM ").append(_name);


        List dbRows = DatabaseDependencies.getDatabaseAccessor().read(
                resultTypes.toArray(new GWJdbcType[resultTypes.size()]), sql.toString());

        // use _contents instead of a local variable in case getTypeKeyID() or
        // getTypeKeyIDs() gets called during the processing of the typelist
        // table contents (e.g. during entity load). _contents is set to the
        // complete list of contents initially and then incrementally appended.
        _contents = new ArrayList<TypeListTableRow>(dbRows.size());

        for ( Object dbRow : dbRows )
        {
          TypeListTableRow tltr = new TypeListTableRow(resultColumns, (Object[]) dbRow);
          _contents.add(tltr);
          _typeKeyIDs.put(tltr.getTypeCode(), tltr.getId());
        }
      }

      // Ensure that the local map has all of the intrinsic typekeys. The
      // success of the local cache wrt the ID pre-generation optimization is
      // based on having all of the typelist rows in the database and in this
      // local map. And if the getTypeKeyID() lookup fails for some other
      // reason, then it ensures that that lookup will succeed.
      for ( DBTypeKey dbTypeKey : _dbTypeKeys )
      {
        // Runs after the database rows, so an intrinsic typekey's resolved ID replaces a database
        // ID for the same code. This also calls getID on every typekey.
        _typeKeyIDs.put(dbTypeKey.getTypeCode(), dbTypeKey.getID());
      }
    }

    // Callers get a read-only view. A reload builds a new list rather than changing one already
    // handed out.
    return _contents == null ? Collections.<TypeListTableRow>emptyList() : Collections.unmodifiableList(_contents);
  }

  /**
   * Invalidate the locally cached rows of the typelist table in the database
   * and the map of typecode -> typelist table id
   */
  public void invalidateContentsCache()
  {
    _contents = null;
    _typeKeyIDs.clear();
  }

  /**
   * Call this method after changing the typecode values of the entries in
   * the database. It drops the local cache of the typelist table's contents
   * and reloads the associated type->id map of the resolver.
   */
  public void rekey()
  {
    // The local cache is dropped before the resolver reloads, so later lookups here read the table
    // again. The resolver must be a TypeKeyIDResolverBase or the cast fails.
    invalidateContentsCache();

    ( (TypeKeyIDResolverBase) DatabaseDependencies.getTypeKeyIDResolver() ).loadTypeKeyIDMap( getTypeList() );
  }

  /**
   * Return the typecode id for the specified typecode from the locally cached
   * table contents in the database.
   *
   * @param typeCode the typecode
   * @return the id for the specified typecode, or null if there is no entry
   */
  public Integer getTypeKeyID(String typeCode)
  {
    // An empty map means the table is not loaded yet, and loading needs an active UpgraderContext.
    // A typelist with no typekeys and an empty table leaves the map empty, so each call reads the
    // table again.
    if ( _typeKeyIDs.isEmpty() )
    {
      getContentsFromDatabase(UpgraderContext.getActiveContext().getDatabaseSchema().getTable(getName()));
    }

    return _typeKeyIDs.get(typeCode);
  }

  /**
   * Return the map of typecode id for each specified typecode from the locally cached
   * table contents in the database.
   *
   * @return the map of typecode id for each specified typecode,
   */
  public Map<String, Integer> getTypeKeyIDs()
  {
    if ( _typeKeyIDs.isEmpty() )
    {
      getContentsFromDatabase(UpgraderContext.getActiveContext().getDatabaseSchema().getTable(getName()));
    }

    // A read-only view over the live map, which changes when the cache is invalidated or reloaded.
    return Collections.unmodifiableMap( _typeKeyIDs );
  }

  /**
   * Returns a list of TypeListTableRow's that are found in the database that don't match any existing TypeKey for the list
   * @param tableSchema the schema for the database table
   * @return a list of TypeListTableRow's that are found in the database that don't match any existing TypeKey for the list
   */
  public List<TypeListTableRow> getOrphanedTypeListTableRows(TableSchema tableSchema)
  {
    // If the typelist defines no typekeys, no rows are reported as orphans
    if ( _dbTypeKeys.length == 0 )
    {
      return Collections.emptyList();
    }

    // Map for locating entries in the table that are no longer defined by a typekey
    Map<String, DBTypeKey> typeKeyMap = new CiHashMap();
    for ( DBTypeKey dbTypeKey : _dbTypeKeys )
    {
      typeKeyMap.put( dbTypeKey.getTypeCode(), dbTypeKey );
    }

    List<TypeListTableRow> tltrs = getContentsFromDatabase(tableSchema);

    List<TypeListTableRow> orphans = new ArrayList<TypeListTableRow>();
    for ( TypeListTableRow tltr : tltrs )
    {
      if ( ! typeKeyMap.containsKey ( tltr.getTypeCode() ) )
      {
        orphans.add( tltr );
      }
    }

    return orphans;
  }

  /////////////////////////////////////////////////////////////////////////////////////////
  // The following methods are used for the DB upgrade test-harness.
  /////////////////////////////////////////////////////////////////////////////////////////

  @Override
  protected void createShadowTable()
  {
    // Shadow tables use the test-harness name, not the real table name.
    getUpgradeSupport().create(getTestHarnessShadowName());
  }

  @Override
  protected void dropShadowTable()
  {
    getUpgradeSupport().drop(getTestHarnessShadowName());
  }
}

/*
 * Builds, in one constructor pass, a snapshot of the application database schema for an inspection
 * tool: one TableInfo per table, a name lookup of data-model indexes, sorted primary and foreign
 * key constraint maps, the names of tables with partitioned indexes, tables holding unused
 * columns, and per-table row size data. The constructor reads everything through
 * DatabaseDependencies and fills these fields in a fixed order, because later steps look up
 * entries made by earlier ones. The inner classes TableInfo and IndexInfo compute index, partition
 * and key-column details on first request and cache them. TableInfo.getIndexes reads the outer
 * _indexesByName map, so it relies on the constructor having filled it. The two filter methods
 * match table names by case-insensitive substring.
 */
package gw.api.tools;

import com.google.common.collect.Lists;
import com.google.common.collect.TreeMultimap;
import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.DatabaseRow;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Container for database schema related information.
 */
public class DatabaseInfo
{
  /**
   * One entry per table schema, in the order getTableSchemasOrderedByName returned them; index 0
   * is what getTableInfo(null) returns.
   */
  private TableInfo[] _tableInfo;
  /**
   * Row size data, computed once in the constructor and handed back unchanged by getDatabaseRows
   * when no filter is given.
   */
  private DatabaseRow[] _databaseRows;
  private List<TableWithUnusedColumnInfo> _tablesWithUnusedColumnInfo;
  /**
   * Case-insensitive, so "ab_contact" and "AB_CONTACT" find the same entry;
   * calculatePrimaryKeyConstraints also uses it to find the table a foreign key refers to.
   */
  private CaseInsensitiveHashMap<String, TableInfo> _tablesByName = new CaseInsensitiveHashMap<String, TableInfo>();
  /**
   * Holds the indexes of every data-model table and of its staging table, if it has one; a later
   * index with an equal name replaces an earlier one.
   */
  private Map<String, DBColumnBasedIndex> _indexesByName;
  /**
   * Natural-order TreeMap, so keys come back sorted and lookups are case-sensitive, unlike
   * _tablesByName; it holds only tables that have a primary key schema.
   */
  private TreeMap<String, TableInfo> _primaryKeyConstraintsByTableName = new TreeMap<String, TableInfo>();
  /**
   * Upper-case table names, one per table with at least one partitioned index; stays empty when
   * the database does not support partitioned indexes.
   */
  private List<String> _tableNamesWithPartitionedIndexInfo = new ArrayList<String>();
  /**
   * Keys are sorted, and each key's values are sorted by compareTo, which compares
   * "TABLE.CONSTRAINT" strings; two constraints under one key with equal strings are kept as one.
   */
  private TreeMultimap<String, ForeignKeyConstraintInfo> _foreignKeyConstraintByTableName = TreeMultimap.create();
  /**
   * Sorted copy of the multimap's key set, taken at the end of the constructor.
   */
  private String[] _tableNamesWithForeignKeyConstraints;


  /**
   * All database reads happen here, and every getter later reads this state, except the lazy
   * TableInfo and IndexInfo methods and the is...Supported methods, which ask the database on each
   * call.
   */
  public DatabaseInfo()
  {
    Database database = DatabaseDependencies.getDatabase();
    DatabaseSchema databaseSchema = database.getDBCatalogSupport()
        .buildDatabaseSchema(SchemaConstants.getConstants().getApplicationTablePrefixes());
    // Applied to the built schema object before its table schemas are read out below.
    database.getDataModel().getDataModelUpgradeSupport().synchAndEnsureUniqueIndexNames(databaseSchema);
    TableSchema[] tableSchemas = databaseSchema.getTableSchemasOrderedByName();
    // Computed now but stored only after the table loop.
    DatabaseRow[] rows = database.getDataModel().calculateDatabaseNumColumnsAndRowSizes();

    // initialize tables in alphabetical order by name
    _tableInfo = new TableInfo[tableSchemas.length];
    for (int i = 0; i < _tableInfo.length; i++)
    {
      TableInfo tableInfo = new TableInfo(tableSchemas[i]);
      _tableInfo[i] = tableInfo;
      String tableName = tableInfo.getTableSchema().getName();
      _tablesByName.put(tableName, tableInfo);
      if (tableInfo.hasPrimaryKeyConstraints())
      {
        _primaryKeyConstraintsByTableName.put(tableName, tableInfo);
      }
    }
    // Must run after the loop, because a foreign key can refer to a table placed later in the
    // array, and that table has to be in _tablesByName by then.
    calculatePrimaryKeyConstraints(); // after TableInfo initialization

    _databaseRows = rows;

    // created map of known indexes
    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
    Map<String, AbstractDBTable> tablesByName = dataModel.getAbstractDBTablesByName();
    _indexesByName = new CaseInsensitiveHashMap<String, DBColumnBasedIndex>();
    // Every table's own indexes go into the one map, followed by its staging table's indexes.
    for (AbstractDBTable abstractDBTable : tablesByName.values())
    {
      DBColumnBasedIndex[] dbColumnBasedIndexes = abstractDBTable.getColumnBasedIndexes();
      for (DBColumnBasedIndex index : dbColumnBasedIndexes)
      {
        _indexesByName.put(index.getName(), index);
      }

      DBTable dbTable = abstractDBTable.getDBTable();
      // getDBTable can give null, in which case the table contributes no staging indexes.
      DBStagingTable stagingTable = dbTable != null ? dbTable.getStagingTable() : null;
      if (stagingTable != null)
      {
        dbColumnBasedIndexes = stagingTable.getColumnBasedIndexes();
        for (DBColumnBasedIndex index : dbColumnBasedIndexes)
        {
          _indexesByName.put(index.getName(), index);
        }
      }
    }

    // build cache of where the partitioned index info can be found
    if (isPartitionedIndexesSupported())
    {
      for (TableSchema tableSchema : tableSchemas)
      {
        for (ColumnBasedIndexSchema indexSchema : tableSchema.getColumnBasedIndexes())
        {
          // A table enters the list once, at its first partitioned index; the break skips the rest
          // of its indexes.
          if (indexSchema.isPartitioned())
          {
            _tableNamesWithPartitionedIndexInfo.add(tableSchema.getUpperCaseName());
            break;
          }
        }
      }
    }

    _tablesWithUnusedColumnInfo = new ArrayList<TableWithUnusedColumnInfo>();
    if (isTablesWithUnusedColumnsSupported())
    {
      // for the tables that already have unused columns
      // create TableWithUnusedColumnInfo for each table with > 0 unused columns
      DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
      for (TableInfo tableInfo : _tableInfo)
      {
        // Example: a table whose schema reports 3 unused columns yields an entry with count 3 and
        // the SQL that getDropUnusedColumnsSQL returns for that table name; tables with 0 get no
        // entry.
        if (tableInfo.getTableSchema().unusedColumnCount() > 0)
        {
          _tablesWithUnusedColumnInfo.add(new TableWithUnusedColumnInfo(
              tableInfo.getTableSchema().getName(),
              tableInfo.getTableSchema().unusedColumnCount(),
              dbCatalogSupport.getDropUnusedColumnsSQL(tableInfo.getTableSchema().getName())));
        }
      }
    }

    // build foreign constraint multimap and names
    for (TableInfo tableInfo : _tableInfo)
    {
      // This first call also builds and caches the TableInfo's sorted constraint array.
      ForeignKeyConstraintInfo[] foreignKeyConstraints = tableInfo.getForeignKeyConstraints();
      // Tables without foreign keys stay out of the multimap, so the name array below lists only
      // tables with at least one.
      if (foreignKeyConstraints.length > 0)
      {
        _foreignKeyConstraintByTableName.putAll(tableInfo.getTableSchema().getName(),
            Arrays.asList(foreignKeyConstraints));
      }
    }
    Set<String> tableNameSet = _foreignKeyConstraintByTableName.keySet();
    _tableNamesWithForeignKeyConstraints = tableNameSet.toArray(new String[tableNameSet.size()]);
  }

  /**
   * Returns the internal array itself, so changes made by a caller are visible to this object.
   */
  public TableInfo[] getTableInfos()
  {
    return _tableInfo;
  }

  /**
   * With null, looks up the first name in sorted order; if no table has a primary key, get(0) on
   * the empty list throws IndexOutOfBoundsException. Lookups by name are case-sensitive.
   */
  public TableInfo getPrimaryKeyConstraintsByTable(String tableName)
  {
    if (tableName == null)
    {
      // Default lookup is the first found table name
      tableName = getTableNamesWithPrimaryKeyContraints().get(0);
    }
    return _primaryKeyConstraintsByTableName.get(tableName);
  }

  /**
   * A fresh list each call, in sorted table-name order.
   */
  public List<TableInfo> getPrimaryKeyContraintsTableInfo()
  {
    Collection<TableInfo> tableInfoCollection = _primaryKeyConstraintsByTableName.values();
    return Lists.newArrayList(tableInfoCollection);
  }

  public List<String> getTableNamesWithPrimaryKeyContraints()
  {
    return Lists.newArrayList(_primaryKeyConstraintsByTableName.keySet());
  }

  public String[] getTableNamesWithForeignKeyContraints()
  {
    return _tableNamesWithForeignKeyConstraints;
  }

  public String[] getTableNamesWithPartitionedIndexInfo()
  {
    // A new array each call, in the order the tables were scanned.
    return _tableNamesWithPartitionedIndexInfo.toArray(new String[_tableNamesWithPartitionedIndexInfo.size()]);
  }

  public Collection<ForeignKeyConstraintInfo> getAllForeignKeyConstraints()
  {
    // The multimap's live values view, ordered by table name and then by constraint string.
    return _foreignKeyConstraintByTableName.values();
  }

  /**
   * With null, uses the first sorted name, and an empty name array throws
   * ArrayIndexOutOfBoundsException. An unknown name gives an empty list, because the multimap
   * returns an empty collection for a missing key.
   */
  public List<ForeignKeyConstraintInfo> getForeignKeyConstaintsByTableName(String tableName)
  {
    if (tableName == null)
    {
      // Default lookup is the first found table name
      tableName = _tableNamesWithForeignKeyConstraints[0];
    }
    return Lists.newArrayList(_foreignKeyConstraintByTableName.get(tableName));
  }

  /**
   * With null, returns the first table, which throws ArrayIndexOutOfBoundsException if the schema
   * had no tables; named lookups ignore case.
   */
  public TableInfo getTableInfo(String tableName)
  {
    if (tableName == null)
    {
      return _tableInfo[0];
    }
    return _tablesByName.get(tableName);
  }

  public List<String> getTableNames()
  {
    return Lists.newArrayList(_tablesByName.keySet());
  }

  public boolean isDatabaseRowSizeSupported()
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsCalculateDatabaseRowSize();
  }

  public boolean isTablesWithUnusedColumnsSupported()
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsTablesWithUnusedColumns();
  }

  /**
   * A null or empty filter returns the stored array itself. Otherwise both strings are lower-cased
   * and substring-matched, so "contact" matches "AB_CONTACT" and "ab_contacttag".
   */
  public DatabaseRow[] getDatabaseRows(String filterBy)
  {
    if (filterBy == null || filterBy.equals(""))
    {
      return _databaseRows;
    }
    List<DatabaseRow> filteredDatabaseRows = new ArrayList<DatabaseRow>();
    for (DatabaseRow databaseRow : _databaseRows)
    {
      if (databaseRow.getTableName().toLowerCase().indexOf(filterBy.toLowerCase()) != -1)
      {
        filteredDatabaseRows.add(databaseRow);
      }
    }
    return filteredDatabaseRows.toArray(new DatabaseRow[filteredDatabaseRows.size()]);
  }

  /**
   * Same matching as getDatabaseRows, but both paths build a new array.
   */
  public TableWithUnusedColumnInfo[] getTablesWithUnusedColumns(String filterBy)
  {
    if (filterBy == null || filterBy.equals(""))
    {
      return _tablesWithUnusedColumnInfo.toArray(
          new TableWithUnusedColumnInfo[_tablesWithUnusedColumnInfo.size()]);
    }
    List<TableWithUnusedColumnInfo> filteredtablesWithUnusedColumns = new ArrayList<TableWithUnusedColumnInfo>();
    for (TableWithUnusedColumnInfo tableWithUnusedColumns : _tablesWithUnusedColumnInfo)
    {
      if (tableWithUnusedColumns.getTableName().toLowerCase().indexOf(filterBy.toLowerCase()) != -1)
      {
        filteredtablesWithUnusedColumns.add(tableWithUnusedColumns);
      }
    }
    return filteredtablesWithUnusedColumns.toArray(
        new TableWithUnusedColumnInfo[filteredtablesWithUnusedColumns.size()]);
  }

  public boolean isClusteredIndexesSupported()
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsClusteredIndexes();
  }

  public boolean isPartitionedIndexesSupported()
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsPartitionedIndexes();
  }

  public boolean isReverseIndexesSupported()
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsReverseIndexes();
  }

  /**
   * For each foreign key of each table, records the key on the TableInfo of the table it refers
   * to; that referenced table has to be among the schemas built in the constructor.
   */
  private void calculatePrimaryKeyConstraints()
  {
    for (TableInfo info : _tableInfo)
    {
      TableSchema tableSchema = info.getTableSchema();
      ForeignKeyConstraintSchema[] fkConstraints = tableSchema.getForeignKeyConstraintSchemas();
      for (ForeignKeyConstraintSchema fkConstraint : fkConstraints)
      {
        TableInfo tableInfo = _tablesByName.get(fkConstraint.getReferencedTableName());
        tableInfo.addReferencingColumn(fkConstraint);
      }
    }
  }

  /**
   * Non-static inner class, so its lazy methods can read the outer _indexesByName map.
   */
  public class TableInfo
  {
    private TableSchema _tableSchema;
    /**
     * Foreign keys of other tables that point at this table, added by
     * calculatePrimaryKeyConstraints.
     */
    private List<ForeignKeyConstraintSchema> _referencingColumns = new ArrayList<ForeignKeyConstraintSchema>();
    private List<IndexInfo> _indexInfos;
    private List<PartitionedIndexInfo> _partitionedIndexInfos;
    private ForeignKeyConstraintInfo[] _foreignKeyConstraintInfos;
    private PrimaryKeyConstraintInfo _primaryKeyConstraintInfo;


    public TableInfo(TableSchema tableSchema)
    {
      _tableSchema = tableSchema;
      if (tableSchema.getPrimaryKeyConstraintSchema() != null)
      {
        // The info is created only when the schema has a primary key, which makes
        // hasPrimaryKeyConstraints true.
        _primaryKeyConstraintInfo = new PrimaryKeyConstraintInfo(this, tableSchema.getPrimaryKeyConstraintSchema());
      }
    }

    public TableSchema getTableSchema()
    {
      return _tableSchema;
    }

    public boolean hasPrimaryKeyConstraints()
    {
      return _primaryKeyConstraintInfo != null;
    }

    /**
     * Example: keys from ORDERS.CUSTOMER_ID and INVOICE.CUSTOMER_ID give "ORDERS.CUSTOMER_ID,
     * INVOICE.CUSTOMER_ID", in the order they were added, which follows _tableInfo order; with no
     * keys the result is "".
     */
    public String getReferencingColumns()
    {
      StringBuffer buffer = new StringBuffer();
      boolean first = true;
      for (ForeignKeyConstraintSchema fk : _referencingColumns)
      {
        if (first)
        {
          first = false;
        }
        else
        {
          buffer.append(", ");
        }
        buffer.append(fk.getTableName()).append('.').append(fk.getColumnName());
      }
      return buffer.toString();
    }

    /**
     * Built on first call and then cached. The schema's index array is sorted in place by name.
     * Indexes missing from the data model get a placeholder description with both flags false. The
     * primary key's backing index goes last, after the sorted ones.
     */
    public List<IndexInfo> getIndexes()
    {
      if (_indexInfos == null)
      {
        ColumnBasedIndexSchema[] indexes = _tableSchema.getColumnBasedIndexes();
        Arrays.sort(indexes, new NameableComparator());
        _indexInfos = new ArrayList<IndexInfo>();
        for (ColumnBasedIndexSchema columnBasedIndexSchema : indexes)
        {
          String indexDescription = "";
          boolean expectedToBeCoveringIndex = false;
          boolean extensionIndex = false;
          DBColumnBasedIndex dbColumnBasedIndex = _indexesByName.get(columnBasedIndexSchema.getName());
          if (dbColumnBasedIndex != null)
          {
            indexDescription = dbColumnBasedIndex.getDescription();
            expectedToBeCoveringIndex = dbColumnBasedIndex.isExpectedToBeCovering();
            extensionIndex = dbColumnBasedIndex.isExtension();
          }
          else
          {
            indexDescription = "INDEX NOT FOUND IN DATA MODEL";
          }
          _indexInfos.add(new IndexInfo(this, columnBasedIndexSchema, extensionIndex, expectedToBeCoveringIndex,
              indexDescription));
        }
        if (hasPrimaryKeyConstraints())
        {
          _indexInfos.add(new IndexInfo(this, _tableSchema.getPrimaryKeyConstraintSchema().getColumnBasedIndexSchema(),
              false, false, "Backing index for primary key"));
        }
      }
      return _indexInfos;
    }

    public PartitionedIndexInfo[] getPartitionIndexes()
    {
      if (_partitionedIndexInfos == null)
      {
        _partitionedIndexInfos = new ArrayList<PartitionedIndexInfo>();
        DatabaseParameterSet set = DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().getPartitionInfoSet(_tableSchema.getUpperCaseName());
        Object[][] attributeValues = set.getAttributeValues();
        // The first entry always exists: with no rows it is built from an empty row, so its table
        // and index names are null and the result has one entry.
        PartitionedIndexInfo curSet = new PartitionedIndexInfo(set.getAttributeNames(), attributeValues.length > 0? attributeValues[0] : new Object[0]);
        _partitionedIndexInfos.add(curSet);
        // Rows are grouped by their index name (second value), and a group ends whenever that value
        // changes, so equal values must be adjacent to share one entry. Example: index names A, A,
        // B, A give three entries holding 2, 1 and 1 rows.
        if( attributeValues.length > 0 ) {
          String curName = (String) attributeValues[0][1];
          for( int i = 1; i < attributeValues.length; i++ ) {
            Object[] attr = attributeValues[i];
            if( !curName.equals(attr[1]) ) {
              curSet = new PartitionedIndexInfo(set.getAttributeNames(), attr);
              curName = (String) attr[1];
              _partitionedIndexInfos.add(curSet);
            }
            else {
              curSet.addAttributeValues(attr);
            }
          }
        }
      }
      return _partitionedIndexInfos.toArray(new PartitionedIndexInfo[_partitionedIndexInfos.size()]);
    }

    /**
     * Private, yet the outer constructor calls it; it sorts the schema's array in place and caches
     * the result on first call.
     */
    private ForeignKeyConstraintInfo[] getForeignKeyConstraints()
    {
      if (_foreignKeyConstraintInfos == null)
      {
        ForeignKeyConstraintSchema[] foreignKeyConstraints = _tableSchema.getForeignKeyConstraintSchemas();
        Arrays.sort(foreignKeyConstraints, new NameableComparator());
        _foreignKeyConstraintInfos = new ForeignKeyConstraintInfo[foreignKeyConstraints.length];
        for (int i = 0; i < _foreignKeyConstraintInfos.length; i++)
        {
          _foreignKeyConstraintInfos[i] = new ForeignKeyConstraintInfo(this, foreignKeyConstraints[i]);
        }
      }
      return _foreignKeyConstraintInfos;
    }

    PrimaryKeyConstraintInfo getPrimaryKeyConstraintInfo()
    {
      return _primaryKeyConstraintInfo;
    }

    /**
     * Called from calculatePrimaryKeyConstraints, once per foreign key that refers to this table.
     */
    private void addReferencingColumn(ForeignKeyConstraintSchema fkConstraint)
    {
      _referencingColumns.add(fkConstraint);
    }

  }

  /**
   * Pairs an index schema with the description and flags taken from the data model, or with the
   * fixed values that getIndexes supplies.
   */
  public class IndexInfo
  {
    private TableInfo _tableInfo;
    private ColumnBasedIndexSchema _indexSchema;
    private boolean _extensionIndex;
    private boolean _expectedToBeConveringIndex;
    private String _indexDescription;
    private String _keyColumnNames;

    public IndexInfo(TableInfo tableInfo, ColumnBasedIndexSchema indexSchema, boolean extensionIndex,
                     boolean expectedToBeCoveringIndex, String indexDescription)
    {
      _tableInfo = tableInfo;
      _indexSchema = indexSchema;
      _extensionIndex = extensionIndex;
      _expectedToBeConveringIndex = expectedToBeCoveringIndex;
      _indexDescription = indexDescription;
    }

    public TableInfo getTableInfo()
    {
      return _tableInfo;
    }

    public ColumnBasedIndexSchema getIndexSchema()
    {
      return _indexSchema;
    }

    public boolean isExtensionIndex()
    {
      return _extensionIndex;
    }

    public boolean isExpectedToBeConveringIndex()
    {
      return _expectedToBeConveringIndex;
    }

    public String getIndexDescription()
    {
      return _indexDescription;
    }

    /**
     * Built once and cached. Example: key columns A ascending and B descending give "(A, B DESC)";
     * an index without key columns gives "()".
     */
    public String getKeyColumnNames()
    {
      if (_keyColumnNames == null)
      {
        KeyColumnSchema[] keyColumns = _indexSchema.getKeyColumns();
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        for (int keyCtr = 0; keyCtr < keyColumns.length; keyCtr++)
        {
          if (keyCtr > 0)
          {
            sb.append(", ");
          }
          sb.append(keyColumns[keyCtr].getName());
          if (!keyColumns[keyCtr].isAscending())
          {
            sb.append(" DESC");
          }
        }
        sb.append(")");
        _keyColumnNames = sb.toString();
      }
      return _keyColumnNames;
    }
  }

  /**
   * One group of partition rows for a table and index. Both names come from the first two values
   * of the row passed to the constructor, and rows added later are not checked against them.
   */
  public class PartitionedIndexInfo
  {
    private String[] _attributeNames;
    private String _tableName;
    private String _indexName;
    private List<Object[]> _attributeValues = new ArrayList<Object[]>();

        public PartitionedIndexInfo(String[] attributeNames, Object[] attributeValues) {
            _attributeNames = attributeNames;
            _attributeValues.add(attributeValues);
            // an empty row is passed when the table has no partition info
            _tableName = attributeValues.length > 0 ? (String)attributeValues[0] : null;
            _indexName = attributeValues.length > 1 ? (String)attributeValues[1] : null;
        }

    public String[] getAttributeNames() {
      return _attributeNames;
    }

    public Object[][] getAttributeValues() {
      // A new outer array each call, but its rows are the same row arrays that were stored.
      return _attributeValues.toArray(new Object[_attributeValues.size()][]);
    }

        public void addAttributeValues(Object[] row) {
            _attributeValues.add(row);
        }

        public String getTableName() {
      return _tableName;
    }

    public String getIndexName() {
      return _indexName;
    }
  }

  /** Base class for constraints. */
  private abstract class RIConstraintInfo
      implements Comparable
  {
    private TableInfo _tableInfo;


    protected RIConstraintInfo(TableInfo tableInfo)
    {
      _tableInfo = tableInfo;
    }

    public TableInfo getTableInfo()
    {
      return _tableInfo;
    }

    /**
     * Orders by the toString text, "TABLE.CONSTRAINT", which decides the value order inside the
     * foreign key multimap; any other object is compared through its own toString.
     */
    @Override
    public int compareTo(Object o)
    {
      return toString().compareTo(o.toString());
    }


  }

  public class PrimaryKeyConstraintInfo
      extends RIConstraintInfo
  {

    private PrimaryKeyConstraintSchema _pkConstraintSchema;

    public PrimaryKeyConstraintInfo(TableInfo tableInfo, PrimaryKeyConstraintSchema pkConstraintSchema)
    {
      super(tableInfo);
      _pkConstraintSchema = pkConstraintSchema;
    }

    public PrimaryKeyConstraintSchema getPKConstraintSchema()
    {
      return _pkConstraintSchema;
    }

    @Override
    public String toString()
    {
      // Gives "TABLE.CONSTRAINT", the text that compareTo orders by.
      return getTableInfo().getTableSchema().getName() + "." + _pkConstraintSchema.getConstraintName();
    }
  }

  public class ForeignKeyConstraintInfo
      extends RIConstraintInfo
  {
    private ForeignKeyConstraintSchema _fkConstraintSchema;

    public ForeignKeyConstraintInfo(TableInfo tableInfo, ForeignKeyConstraintSchema fkConstraintSchema)
    {
      super(tableInfo);
      _fkConstraintSchema = fkConstraintSchema;
    }

    public ForeignKeyConstraintSchema getFKConstraintSchema()
    {
      return _fkConstraintSchema;
    }

    @Override
    public String toString()
    {
      return getTableInfo().getTableSchema().getName() + "." + _fkConstraintSchema.getConstraintName();
    }
  }

  /**
   * One row per table that has unused columns, holding the count and drop SQL captured when
   * DatabaseInfo was constructed.
   */
  public class TableWithUnusedColumnInfo
      implements Comparable
  {
    private String _tableName;
    private int _unusedColumnCount;
    private String _dropUnusedColumnsSQL;

    public TableWithUnusedColumnInfo(String tableName, int unusedColumnCount, String dropUnusedColumnsSQL)
    {
      _tableName = tableName;
      _unusedColumnCount = unusedColumnCount;
      _dropUnusedColumnsSQL = dropUnusedColumnsSQL;
    }

    public String getTableName()
    {
      return _tableName;
    }

    public int unusedColumnCount()
    {
      return _unusedColumnCount;
    }


    public String getdropUnusedColumnsSQL()
    {
      return _dropUnusedColumnsSQL;
    }

    @Override
    public String toString()
    {
      return _tableName;
    }

    /**
     * Orders entries by table name, since toString returns only the name.
     */
    @Override
    public int compareTo(Object o)
    {
      return toString().compareTo(o.toString());
    }
  }

}

package com.elnovio.pl.system.database;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBProcType;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.datamodel.MaterializedViewSchema;
import com.elnovio.pl.system.database.datamodel.PreparedSelectFirstRowByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.SequenceSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.support.H2CatalogSupport;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.database.support.OracleCatalogSupport;
import com.elnovio.pl.system.database.support.PostgreSQLCatalogSupport;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;
import com.elnovio.pl.system.database.support.RawForeignKeyConstraintRow;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.DatabaseRow;
import gw.api.database.TableStatistics;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;
import gw.pl.exception.GWLifecycleException;
import gw.pl.util.Assert;
import gw.util.CaseInsensitiveSet;
import gw.util.CiHashMap;
import gw.util.Pair;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for capturing information about a particular database platform: Oracle,
 * Microsoft SQL Server, H2.  For the most part, this base class contains abstract
 * methods which are DB specific.
 */
public abstract class DBCatalogSupport {

  protected DBCatalogSupport() {
  }

  /**
   * Each call returns a new instance; any DBType without a case here fails fast.
   */
  static DBCatalogSupport createInstance(final DBType dbType) {
    switch (dbType) {
      case SQL_SERVER:
        return new MicrosoftCatalogSupport();
      case ORACLE:
        return new OracleCatalogSupport();
      case H2:
        return new H2CatalogSupport();
      case POSTGRESQL:
        return new PostgreSQLCatalogSupport();
      default:
        throw new IllegalStateException("Unknown DBType: " + dbType);
    }
  }

  public static final String PARTITIONING_TYPE = "Partitioning Type";

  /**
   * This is 5,000,000,000, which is above Integer.MAX_VALUE of 2,147,483,647, so ids from here on
   * need a 64-bit type.
   */
  public static final long VERY_LARGE_ID_START_FOR_TESTS = 5000000000L;


  public enum MaterializedViewFunctionalityName {
    MATERIALIZED_VIEW,
    INDEXED_VIEW,
  }

  public static DBProcType convertObjectTypeToDBProcType(final String type){
    // Matching is exact and case-sensitive; any other object type string throws.
    switch (type) {
      case("PROCEDURE"): {
        return DBProcType.STORED_PROCEDURE;
      }
      case("FUNCTION"): {
        return DBProcType.FUNCTION;
      }
      case("JAVA SOURCE"): {
        return DBProcType.JAVA_SOURCE;
      }
      case("OPERATOR"): {
        return DBProcType.OPERATOR;
      }
      default: {
          throw new RuntimeException("Invalid DBProcType"+type);
      }
    }
  }

  public abstract boolean dataspaceExists(String dataspaceName);

  public abstract boolean tableExists(String tableName);

  /**
   * @return The SQL that lists the tables of the schema. Each returned row must contain, in this order,
   * the table name, the tablespace, the compression, the object id and the LOB tablespace.
   */
  protected abstract String getTableSchemaSQL();

  public String getAllTableNamesUnusedColumnCountsSQL() {
    return null;
  }

  /**
   * Retrieves partitioning details, the partitioning type and database-specific
   * attributes.
   *
   * This generic form is intended to retrieve the partitioning details for all
   * tables at once in order to avoid multiple queries against the database.
   * The Map returned by the method is keyed off the table name and maps to a
   * nested map. The nested map for a table is keyed off an attribute name and
   * maps to an attribute value.
   *
   * Database-specific implementations should override instead
   * {@link #getPartitioningDetails(String)}.
   *
   * @return an empty map by default, but may return content when overridden.
   */
  protected Map<String, Map<String, Object>> getPartitioningDetailsByTableName() {
    return Collections.emptyMap();
  }

  /**
   * Retrieves partitioning details, the partitioning type and database-specific
   * attributes.
   *
   * This form is intended to retrieve the partitioning details for a single table.
   * The Map returned by the method holds the partitioning details keyed off an attribute name and maps to an attribute value.
   *
   * Database-specific  implementations should override {@link #getPartitioningDetailsByTableName()}
   * to generically return details and partitioning types for all tables.
   *
   * @return an empty map by default, but may return content when overridden.
   */
  protected Map<String, Object> getPartitioningDetails(String tableName) {
    return Collections.emptyMap();
  }

  /**
   * Retrieves partitioning details, the partitioning type and database-specific
   * attributes.
   *
   * This generic form is intended to retrieve the partitioning details for all
   * indexes at once in order to avoid multiple queries against the database.
   * The Map returned by the method is keyed off the table name and maps to a
   * nested map. This nested map is keyed off the index name and maps to another
   * nested map, which in turn is keyed off an attribute name and maps to an attribute
   * value.
   *
   * Database-specific implementations should override instead
   * {@link #getIndexPartitioningDetails(String)}.
   *
   * @return an empty map by default, but may return content when overridden.
   */
  protected Map<String, Map<String, Map<String, Object>>> getIndexPartitioningDetailsByTableAndIndexNames() {
    return Collections.emptyMap();
  }

  /**
   * Retrieves partitioning details, the partitioning type and database-specific
   * attributes.
   *
   * This form is intended to retrieve the partitioning details for the indexes of a single table.
   * The Map returned by the method is keyed off the index name and maps to another
   * nested map, which in turn is keyed off an attribute name and maps to an attribute
   * value.
   *
   * Database-specific implementations should override
   * {@link #getIndexPartitioningDetailsByTableAndIndexNames()} to generically return
   * details and partitioning types for all indices.
   *
   * @return an empty map by default, but may return content when overridden.
   */
  protected Map<String, Map<String, Object>> getIndexPartitioningDetails(String tableName) {
    return Collections.emptyMap();
  }
  
  /**
   * Create a human-readable string of the partitioning information from the indexSchema.
   * Base implementation returns an empty string.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public String getPartitioningDisplayString(ColumnBasedIndexSchema indexSchema) {
    return "";
  }

  /**
   * Returns the number of blocks used by the table, or zero if not supported
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public int getTableBlockCount(String tableName) {
    return 0;
  }

  /**
   * Returns true if {@link #getTableBlockCount(String)} is supported.
   * Default implementation returns false.
   */
  public boolean supportsGetTableBlockCount() {
    return false;
  }

  /**
   * Builds a TableSchema for a particular table.
   */
  public TableSchema buildTableSchema(final String tableName) {
    // No DatabaseSchema is supplied here, so build a fresh one for the table.
    final DatabaseSchema dbSchema = new DatabaseSchema();
    // Every call reads the column and index metadata from the database again; nothing is cached.
    return buildTableSchema(tableName, dbSchema);
  }

  /**
   * Builds a TableSchema for a particular table within the given DatabaseSchema.
   */
  public TableSchema buildTableSchema(final String tableName,
                                      final DatabaseSchema dbSchema) {

    //
    // Get column metadata
    //
    final CiHashMap<String, ColumnSchema> columnSchemasByName = getColumnSchemasByName(tableName);

    //
    // Get index metadata
    //
    List<RawColumnBasedIndexRow> rawColumnBasedIndexRows = new ArrayList<>();
    final List<Object[]> results = getAllColumnBasedIndexesForTable(tableName, true);
    for (final Object[] row : results) {
      rawColumnBasedIndexRows.add(new RawColumnBasedIndexRow(row));
    }
    // getColumnBasedIndexSchemas rejects an empty list, so "no indexes" is passed on as null.
    if (rawColumnBasedIndexRows.isEmpty()) {
      rawColumnBasedIndexRows = null;
    }

    final Object extraInfoForIndexes = readDBSpecificExtraInfoForIndexes(tableName);

    // The same index partitioning map is used both to build the index schemas and as the table's
    // own record of index partitioning.
    final Map<String, Map<String, Object>> indexPartitioningDetails = getIndexPartitioningDetails(tableName);
    final List<ColumnBasedIndexSchema> indexSchemas = getColumnBasedIndexSchemas(tableName,
                                                               columnSchemasByName,
                                                               extraInfoForIndexes,
                                                               rawColumnBasedIndexRows,
                                                               indexPartitioningDetails);

    // Generate the table info

    return new TableSchema(
        dbSchema,
        tableName,
        getTablespaceForTable(tableName),
        getLobTablespaceForTable(tableName),
        0,
        getTableCompression(tableName),
        columnSchemasByName,
        indexSchemas,
        new ArrayList<>(),
        getPartitioningDetails(tableName),
        indexPartitioningDetails
    );
  }

  /**
   * Returns true if {@link #calculateDatabaseRowSize(DatabaseRow)} is implemented.
   * Default implementation returns false.
   */
  public boolean supportsCalculateDatabaseRowSize() {
    return false;
  }

  /**
   * Given a DatabaseRow (which contains table and column details), calculate the size of the row.
   * The routine will set the value into the passed in DatabaseRow argument.
   * The default implementation reports that this is not supported.
   *
   * @param databaseRow The databaseRow for which the size is desired.
   */
  public void calculateDatabaseRowSize(final DatabaseRow databaseRow) {
    Assert.check("calculateDatabaseRowSize() is not supported");
  }

  /**
   * Returns the maximum number of columns allowed per table.
   * Default is just Integer.Max_Value
   */
  public int getMaximumNumberOfColumnsPerTable() {
    // Integer.MAX_VALUE here means no column limit is enforced.
    return Integer.MAX_VALUE;
  }

  /**
   * Returns the maximum number of bytes allowed per row/table.
   * Default is just Integer.Max_Value
   */
  public int getMaximumRowSizePerTable() {
    // Integer.MAX_VALUE here means no row-size limit is enforced.
    return Integer.MAX_VALUE;
  }

  public abstract boolean columnExists(String tableName, String columnName);

  public boolean supportsTablesWithUnusedColumns() {
    return false;
  }

  public ColumnSchema[] getColumnSchemas(String tableName) {
    Preconditions.checkNotNull(tableName);
    final ResultSetHandler<ColumnSchema> rsh = getColumnMetaResultSetHandler();
    final PreparedSelectStatementHandler pssh = getColumnMetaDataPSSH(tableName,null /* to read all columns for table */);
    DatabaseDependencies.getDatabaseAccessor().read(rsh, pssh);
    List<ColumnSchema> results = rsh.getResults();
    return results.toArray(new ColumnSchema[results.size()]);
  }

  public ColumnSchema getColumnSchema(String tableName, String columnName) {
    Preconditions.checkNotNull(tableName);
    Preconditions.checkNotNull(columnName);
    final ResultSetHandler<ColumnSchema> rsh = getColumnMetaResultSetHandler();
    final PreparedSelectStatementHandler pssh = getColumnMetaDataPSSH(tableName,columnName);
    DatabaseDependencies.getDatabaseAccessor().read(rsh, pssh);
    return rsh.getAtMostOneObject();
  }

  public boolean isLobColumn(final GWJdbcType type) {
    return type.isLob();
  }

  public boolean areColumnTypesAlterCompatible(final ColumnSchema existing, final SourceColumn target) {
    final JDBCType targetJdbcType = target.getDataType().asPersistentDataType().getJdbcType().toJDBCType();

    // Is there an alter-compatible allowed column data type mapping?
    if ((existing.getJdbcType() == JDBCType.DECIMAL) &&
        (existing.getPrecision() <= 20) &&
        (existing.getScale() == 0) &&
        (targetJdbcType == JDBCType.BIGINT)) {

      return true;
    }

    if ((existing.getJdbcType() == JDBCType.INTEGER) && (targetJdbcType == JDBCType.BIGINT)) {
      return true;
    }

    // Compare the column types and respect decimal precision/scale
    if ((existing.getJdbcType() == JDBCType.DECIMAL) && (targetJdbcType == JDBCType.DECIMAL)) {

      int targetPrecision = target.getDataType().asPersistentDataType().getPrecision();
      int targetScale = target.getDataType().asPersistentDataType().getScale();

      // Neither the integer digits (precision minus scale) nor the scale may shrink. DECIMAL(10,2)
      // to (12,2): 8 <= 10 and 2 <= 2, so compatible. To (10,4): 8 <= 6 fails. To (12,4): 8 <= 8
      // and 2 <= 4, so compatible.
      return ((existing.getPrecision() - existing.getScale()) <= (targetPrecision - targetScale)
          && (existing.getScale() <= targetScale));
    }
    // For every other pairing the types count as compatible only when no alter is required at all.
    return !areColumnTypesAlterRequired(existing, target);
  }

  public boolean areColumnTypesAlterRequired(final ColumnSchema existing, final SourceColumn target){
    return existing.columnTypeMismatch(target.getDataType());
  }

  public Boolean areUnicodeColumnsUsed() throws GWLifecycleException {
    return false;
  }

  public abstract boolean supportsSequences();

  public abstract boolean sequenceOrIdentityExists(String sequenceOrIdentityName, String dbSchema, String tableName);

  public List<DBStoredProcedure> getStoredProcedureSchemaObjects() {
    return Collections.emptyList();
  }

  /**
   * Get a complete list of the stored procedures as StoredProcedureSchemas.
   * @return an empty list by default but may return content in the appropriate DBCatalogSupport class.
   */
  public List<StoredProcedureSchema> getAllStoredProcedures() { return Collections.emptyList(); }

  public abstract List<String> getAllSequenceNames();

  /**
   * Build a {@link MaterializedViewSchema} for each materialized view (and indexed view) known to this DB and add it
   * to the given DatabaseSchema.  Index information that was already read is passed in so that it does not have to
   * be read again.  If there are no views, nothing is added.
   */
  @SuppressWarnings({"UnusedParameters"})
  public void buildMaterializedViewSchemas(final DatabaseSchema dbSchema,
                                           final Object extraInfoForIndexes,
                                           final Map<String, List<RawColumnBasedIndexRow>> cbiMap,
                                           final Map<String, Map<String, Map<String, Object>>> indexPartitioningDetails) {
    List<String[]> mviewNamesAndDefinitions = getAllMaterializedViewNamesAndDefinitions();

    // With no views, addAttributesToMViews is not called.
    if (mviewNamesAndDefinitions.size() > 0) {
      for (String[] mviewpair : mviewNamesAndDefinitions) {
        String name = mviewpair[0];
        // A view with no index rows gets null here, and so does a view missing from the
        // partitioning map. Both maps themselves must be non-null.
        List<RawColumnBasedIndexRow> rawColumnBasedIndexRows = cbiMap.get(name);
        dbSchema.addMView(new MaterializedViewSchema(name, mviewpair[1], extraInfoForIndexes, rawColumnBasedIndexRows,
                indexPartitioningDetails.get(name)));
      }
      addAttributesToMViews(dbSchema);
    }
  }

  /**
   * Returns the (name, definition) pairs of the materialized views. Returns an empty list by default but may
   * return content in the appropriate DBCatalogSupport sub-class if the DB supports materialized views.
   */
  protected List<String[]> getAllMaterializedViewNamesAndDefinitions() {
    return Collections.emptyList();
  }

  /**
   * Attach any applicable DB-specific attributes to the MaterializedViewSchemas already in this DatabaseSchema.
   * Does nothing by default.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  protected void addAttributesToMViews(final DatabaseSchema dbSchema) {}

  public MaterializedViewFunctionalityName getMaterializedViewFunctionalityName() {
    return MaterializedViewFunctionalityName.MATERIALIZED_VIEW;
  }

  /**
   * Build the name-value pair information for each materialized view (and indexed view) known to this DB.
   * Does nothing by default.
   */
  protected void buildAllMaterializedViewNVPairSchemas(@SuppressWarnings({"UnusedParameters"})final DatabaseSchema dbSchema) {
  }

  public String[] getNamesOfAllExistingIndexes(String tableName) {
    // This builds the whole table schema, reading columns and indexes from the database, only to
    // collect index names.
    final TableSchema tmd = buildTableSchema(tableName);
    final ColumnBasedIndexSchema[] indexes = tmd.getColumnBasedIndexes();
    final List<String> namesList = new ArrayList<>();
    for (ColumnBasedIndexSchema index : indexes) {
      namesList.add(index.getName());
    }
    return namesList.toArray(new String[namesList.size()]);
  }

  public ColumnBasedIndexSchema[] getColumnBasedIndexesWhichIncludeColumn(String tableName, String columnName) {
    // This reads the full table schema from the database on each call.
    final TableSchema tmd = buildTableSchema(tableName);
    final ColumnSchema cmd = tmd.getColumnSchema(columnName);
    final ColumnBasedIndexSchema[] indexes = tmd.getColumnBasedIndexes();
    final List<ColumnBasedIndexSchema> indexList = new ArrayList<>();
    for (ColumnBasedIndexSchema index : indexes) {
      if (index.contains(cmd)) {
        indexList.add(index);
      }
    }
    return indexList.toArray(new ColumnBasedIndexSchema[indexList.size()]);
  }

  public String[] getNamesOfColumnBasedIndexesWhichIncludeColumn(String tableName, String columnName) {
    final ColumnBasedIndexSchema[] indexes = getColumnBasedIndexesWhichIncludeColumn(tableName, columnName);
    final List<String> namesList = new ArrayList<>();
    for (ColumnBasedIndexSchema index : indexes) {
      namesList.add(index.getName());
    }
    return namesList.toArray(new String[namesList.size()]);
  }

  public abstract int getMaxIndexNameLength();

  /**
   * @return true if the db supports clustered indexes. False, otherwise.
   */
  public boolean supportsClusteredIndexes() { return false; }

  /**
   * @return true if the db supports partitioned indexes. False, otherwise.
   */
  public boolean supportsPartitionedIndexes() { return false; }

  /**
   * @return true if the db supports partitioned tables. False, otherwise.
   */
  public boolean supportsPartitionedTables() { return false; }

  public boolean supportsMaterializedViews() { return true; }

  /**
   * Return the value indicating whether the current DB supports reverse indexes.
   *
   * @return true if reverse indexes are to be supported; otherwise, false.
   */
  public boolean supportsReverseIndexes() { return false; }

  /**
   * Return the value indicating whether the current DB supports filtered indexes.
   *
   * @return true if filtered indexes are to be supported; otherwise, false.
   */
  public boolean supportsFilteredIndexes() { return false; }

  /**
   * Return the value indicating whether the current DB supports expression indexes.
   *
   * @return true if expression indexes are to be supported; otherwise, false.
   */
  public boolean supportsExpressionIndexes() { return false; }

  /**
   * Return the value indicating whether the current DB supports Invisible indexes.
   *
   * @return true if Invisible indexes are supported; otherwise, false.
   */
  public boolean supportsInvisibleIndexes() {
    return false;
  }

  /**
   * Returns a map whose key is the index name and whose value indicates
   * the visibility of the index. The {@link
   * InstrumentationContextBase} parameter to the method is intended to
   * be a read-only instance.
   *
   * @param context - The read-only instance of {@code InstrumentationContextBase} that determines which indexes should be examined.
   *
   * @return a map of [index-name, index-visibility]; empty by default
   */
  public Map<String, String> getInvisibleIndexes(@SuppressWarnings({"UnusedParameters"})final InstrumentationContextBase context) {
    return Collections.emptyMap();
  }

  public List<ColumnBasedIndexSchema> getColumnBasedIndexSchemas(final String tableName,
                                                                  final Map<String, ColumnSchema> columnSchemasByName,
                                                                  final Object extraInfoForIndexes,
                                                                  final List<RawColumnBasedIndexRow> rawColumnBasedIndexRows,
                                                                  final Map<String, Map<String, Object>> indexPartitioningDetails) {
    // An empty list is rejected: callers must pass null when a table has no index rows.
    // buildTableSchema turns an empty list into null for this reason.
    // getRawColumnBasedIndexRowsKeyedByTableName never stores an empty list.
    Preconditions.checkArgument(rawColumnBasedIndexRows == null || !rawColumnBasedIndexRows.isEmpty(),
        rawColumnBasedIndexRows == null ? "null" : rawColumnBasedIndexRows.toString());
    final List<ColumnBasedIndexSchema> columnBasedIndexSchemas = new ArrayList<>();
    List<KeyColumnSchema> keyColumnList = new ArrayList<>();


    if (rawColumnBasedIndexRows != null) {
      // Add the indexes to the table, grouped by index name.
      final Iterator<RawColumnBasedIndexRow> iterator = rawColumnBasedIndexRows.iterator();
      // The loop reads one row ahead so it can tell whether the current row is the last key column
      // of its index.
      RawColumnBasedIndexRow nextRow = iterator.hasNext() ? iterator.next() : null;
      while (nextRow != null) {
        RawColumnBasedIndexRow currentRow = nextRow;
        // Every index column must appear in columnSchemasByName, or columnSchema is null and the
        // next line throws. The map is case-insensitive, so the catalog's name casing does not
        // matter.
        final ColumnSchema columnSchema = columnSchemasByName.get(currentRow.getColumnName());
        // The nullability recorded on the raw row is overwritten with the column's own nullability
        // before the key column is built from it.
        currentRow.setIsNullable(columnSchema.isNullable()
        );

        keyColumnList.add(new KeyColumnSchema(columnSchema, currentRow.isAscending(), currentRow.isNullable()
        ));

        nextRow = iterator.hasNext() ? iterator.next() : null;
        // If this is the last column in this index, add it to the columnBasedIndexSchemas list.
        if (nextRow == null || nextRow.getPosition() == 0 || nextRow.getPosition() == 1) {
          final Map<String, Object> partitioningDetails =
              indexPartitioningDetails != null ? indexPartitioningDetails.get(currentRow.getIndexName()) : null;
          // Each finished index is named after, and takes its other attributes from, its last row.
          // Its partitioning details are looked up by that row's index name and are null when no
          // details map was given.
          columnBasedIndexSchemas.add(new ColumnBasedIndexSchema(currentRow, keyColumnList, partitioningDetails));
          // A fresh list is started instead of clearing the old one, so the list already handed to
          // the finished index is not changed by later rows.
          keyColumnList = new ArrayList<>();
        }

      }
    }

    return columnBasedIndexSchemas;
  }

  /**
   * <p>Verify the registry of registered spatial columns that is maintained by the implementing subclass. Nothing
   * is checked if the subclass provides no SQL to find the registered spatial columns.</p>
   *
   * @param errorList A list of error message that every registry verification problem will be added to.
   * @param spatialColumnsWithIndexInMetadata A list of (tableName, columnName) pairs that will be compared against the list
   * of spatial columns in the registry.
   */
  public void verifySpatialColumnRegistry(List<String> errorList, List<Pair<String, String>> spatialColumnsWithIndexInMetadata) {
    verifySpatialColumnRegistryImpl(errorList, spatialColumnsWithIndexInMetadata, getSQLToFindRegisteredSpatialColumns());
  }

  /**
   * <p>Retrieve the SQL that must be executed to return the list of spatial columns that are registered with the
   * implementing subclass. Returns {@code null} if the method is not supported
   * (e.g., when querying the registry is not applicable).
   */
  protected abstract String getSQLToFindRegisteredSpatialColumns();

  private void verifySpatialColumnRegistryImpl(List<String> errorList, List<Pair<String, String>> spatialColumnsWithIndexInMetadata, String sqlToFindRegisteredSpatialColumns) {
    // A null SQL means the platform has no registry to check, so nothing is compared and no errors
    // are added.
    if (sqlToFindRegisteredSpatialColumns != null) {
      // Prepare the datamodel columns list for a merge-comparison.
      sortSpatialColumnsByTableNameThenColumnName(spatialColumnsWithIndexInMetadata);

      // Read the registered columns.
      final Set<Pair<String, String>> spatialColumnsInDatabase = new LinkedHashSet<>();
      final List<Object[]> objects = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, sqlToFindRegisteredSpatialColumns);
      for (Object[] object : objects) {
        // Database names are upper-cased before being stored. The data-model pairs are matched
        // against them with exact equality, so they must already be upper case to match.
        spatialColumnsInDatabase.add(new Pair<>(((String)object[0]).toUpperCase(),((String)object[1]).toUpperCase()));
      }

      // Compare the datamodel columns to the registered columns.
      for (Pair<String, String> spatialColumn : spatialColumnsWithIndexInMetadata) {
        // Each match is removed, so afterwards the set holds only registry entries with no
        // data-model column. A pair listed twice in the data model matches only once; the second
        // copy is reported as unregistered.
        if (!spatialColumnsInDatabase.remove(spatialColumn)) {
          errorList.add("Column \"" + spatialColumn.getSecond() + "\" on table \"" + spatialColumn.getFirst() + "\" is defined as a spatial column with a spatial index in the datamodel, but was not registered in the RDBMS.");
        }
      }

      // If there are any columns remaining in spatialColumnsInDatabase, then they were not found in the datamodel.
      if (!spatialColumnsInDatabase.isEmpty()) {
        for (Pair<String, String> spatialColumn : spatialColumnsInDatabase) {
          errorList.add("Column \"" + spatialColumn.getSecond() + "\" on table \"" + spatialColumn.getFirst() + "\" is registered as a spatial column in the RDBMS, but is not defined as a spatial column in the datamodel.");
        }
      }
    }
  }

  private void sortSpatialColumnsByTableNameThenColumnName(List<Pair<String, String>> spatialColumns) {
    Collections.sort(spatialColumns, (o1, o2) -> {
      // Tables are compared first; column names only break ties between entries of the same table.
      int comp = o1.getFirst().compareTo(o2.getFirst());	//	first compare the table names
      if(comp != 0) {
        return comp;
      }
      return o1.getSecond().compareTo(o2.getSecond());    // previous compare was 0, means table names were the same, so compare column names
    });
  }

  /**
   * RDBMS that can do statistics with indexes should override
   */
  public int getIndexBlockCount(@SuppressWarnings({"UnusedParameters"})String tableName, @SuppressWarnings({"UnusedParameters"})String indexName) {
    return 0;
  }

  public abstract boolean forceIndex(ForceIndexNode forceIndexNode);


  /**
   * @return the tablespace this table is mapped to.
   *
   * @param tableName
   */
  public abstract String getTablespaceForTable(String tableName);

  /**
   * Returns the tablespace that the LOBs this table uses are stored in. If the the tableName passed in does not have a
   * LOB, returns null.
   * <p/>
   * The default value is to return null, since not all RDBMSs support this notion. RDBMSs that do should override.
   *
   * @param tableName - The table to check for a LOB
   */
  @SuppressWarnings({"UnusedParameters"})
  public String getLobTablespaceForTable(String tableName) {
    return null;
  }

  /**
   * Returns the compression algorithm used by a table.
   * <p/>
   * @param tableName - The table to check for compression
   */
  public String getTableCompression(@SuppressWarnings({"UnusedParameters"})String tableName) {
    return null;
  }

  /**
   * @return indicates if the implementing sub-class requires an index in place to support a constraint, that is,
   * whether it will create an index-based constraint when {@link
   * #getCreatePrimaryKeySQL(String, AbstractTable, com.elnovio.pl.system.database.datamodel.DBPrimaryKey, boolean)}
   * is executed. False by default.
   */
  public boolean isBackingIndexRequiredForConstraint() {
    return false;
  }

  public boolean primaryKeyExists(String tableName) {
    // A null primary key name is how a missing primary key is detected.
    return getPrimaryKeyName(tableName) != null;
  }

  public abstract String getPrimaryKeyName(String tableName);

  public abstract List<Pair<String, String>> getForeignKeyInfoFromPKTable(final String pkTableName);

  /**
   * @param fkTableName which is the foreign key table name
   * @param pkTableName
   * @return the statement handler that reads the foreign key constraint name.
   */
  public abstract PreparedSelectStatementHandler getForeignKeyConstraintNamePSSH(final String fkTableName,
                                                                                 final String pkTableName);


  /**
   *
   * @param tableName
   * @return String representation for drop primary key sql statement for existing primary key if any.
   */
  public String getDropPrimaryKeySQL(String tableName) {
    // The constraint name is read from the database at call time, so the primary key must exist
    // when this is built.
    return "ALTER TABLE " + tableName + " DROP CONSTRAINT " + getPrimaryKeyName(tableName);
  }

  public final String getCreateForeignKeySQL(String tableName, DBForeignKey foreignKey) {
    return getCreateForeignKeySQL(tableName, foreignKey, true /*validate*/);
  }

  /**
   * @param tableName String representation for foreign key table name.
   * @param foreignKey DBForeignKey properties for creating a new foreign key constraint.
   * @param validate whether the constraint is validated; must be true for this implementation.
   * @return String representation for creating a new FK constraint.
   */
  public String getCreateForeignKeySQL(String tableName, DBForeignKey foreignKey, boolean validate) {
    // This check runs only when assertions are enabled.
    assert(validate);
    SourceColumn fkColumn = foreignKey.getReferencingColumn();
    // The referenced table and key column come from the referencing column's own metadata.
    return getCreateForeignKeySQL(tableName, fkColumn.getName(), fkColumn.getReferencedTable().getName(),
                                  fkColumn.getReferencedTable().getPrimaryKey().getKeyColumn().getName());
  }

  public String getCreateForeignKeySQL(AbstractDBTable fkTable, String fkColumnName, AbstractDBTable pkTable) {
    return getCreateForeignKeySQL(fkTable, fkColumnName, pkTable,null);
  }

  /**
   * @param fkTable foreign key table.
   * @param pkTable primary key table.
   * @param constraintNameOverride explicit foreign key constraint name; ignored by this implementation.
   * @return String representation for creating a new FK constraint.
   */
  @VisibleForTesting
  public String getCreateForeignKeySQL(AbstractDBTable fkTable, String fkColumnName, AbstractDBTable pkTable, String constraintNameOverride) {
    return getCreateForeignKeySQL(fkTable.getName(), fkColumnName, pkTable.getName(),
            pkTable.getPrimaryKey().getKeyColumn().getName());
  }

  private String getCreateForeignKeySQL(String fkTableName, String fkColumnName, String pkTableName, String pkTablePkColName) {
    // With table A, column B, referenced table C and key column D, this gives "ALTER TABLE A ADD
    // FOREIGN KEY (B) REFERENCES C(D)". No constraint name is given, so the database names it.
    return "ALTER TABLE " + fkTableName +
            " ADD FOREIGN KEY (" + fkColumnName  + ") REFERENCES " + pkTableName + "(" + pkTablePkColName + ")";
  }


  public final String getCreatePrimaryKeySQL(String tableName, AbstractTable abstractTable, DBPrimaryKey primaryKey) {
    return getCreatePrimaryKeySQL(tableName, abstractTable, primaryKey, false /*indexAlreadyCreated*/);
  }

  /**
   * @param tableName String representation for table name.
   * @param abstractTable
   * @param primaryKey DBPrimaryKey properties to be used to add primary keys for a table.
   * @param indexAlreadyCreated indicates whether the index associated with this constraint has already been created.
   * @return String representation for creating a new Primary Key.
   */
  public String getCreatePrimaryKeySQL(String tableName, AbstractTable abstractTable, DBPrimaryKey primaryKey, boolean indexAlreadyCreated) {

    // With the default empty clustering and placement clauses, table T and key column ID give
    // "ALTER TABLE T ADD CONSTRAINT T_PK PRIMARY KEY (ID)".
    return "ALTER TABLE " + tableName + " ADD CONSTRAINT " + generatePrimaryKeyName(tableName) + " PRIMARY KEY " +
        getPrimaryKeyClustering(tableName, primaryKey.getKeyColumn().getName()) +
        "(" + primaryKey.getKeyColumn().getName() + ")" +
        getPrimaryKeyPlacementAndPartitioning(abstractTable, indexAlreadyCreated);
  }

  public String generatePrimaryKeyName(String tableName) {
    // For example, table T gives T_PK.
    return tableName + "_PK";
  }

  public abstract String[] getEnableReferentialIntegritySQL();

  public boolean procedureExists(String procedureName) {
    // The base class cannot check for procedures, so asking always throws unless a subclass
    // overrides it.
    throw new UnsupportedOperationException("Create Java source not supported for this database type");
  }

  public void addRecreateFunctionsSteps(UpgraderContext upgraderContext) {

  }

  public abstract String getCurrentSchemaSQL();

  public abstract boolean supportsDatabaseCatalogStatistics();

  /**
   * Returns null by default.
   */
  @SuppressWarnings({"unused"})
  public Date getEarliestPointInTimeForStatistics() {
    return null;
  }
  /**
   * Returns true by default.
   */
  @SuppressWarnings({"unused"})
  public boolean verifyHistoryIsAvailableForThisDate(final Date previousStatisticsPointInTime) {
    return true;
  }

  /**
   * Returns true if prior snapshots of database statistics can be retrieved. Default implementation returns false.
   */
  public boolean supportsHistoricalDatabaseCatalogStatistics() {
    return false;
  }

  /**
   * Executes the relevant query to read the database statistics.
   */
  public DatabaseStatistics getDatabaseStatistics(final boolean showPreviousStatistics, final Date previousStatisticsPointInTime) {
    // Null is passed for all three table selections.
    return getDatabaseStatistics(null, null, null, showPreviousStatistics, previousStatisticsPointInTime);
  }

  /**
   * Executes the relevant query to read the database statistics.
   */
  @SuppressWarnings({"unused"})
  public DatabaseStatistics getDatabaseStatistics(final CaseInsensitiveSet<String> selectedTables,
                                                  final CaseInsensitiveSet<String> selectedStagingTables,
                                                  final CaseInsensitiveSet<String> selectedTypeListTables,
                                                  final boolean showPreviousStatistics,
                                                  final Date previousStatisticsPointInTime) {

    // A new reader is created for every request, so no state is shared between calls.
    final ReadDBStatisticsWithProfiling dbcsr = new ReadDBStatisticsWithProfiling();

    return dbcsr.getDatabaseStatistics(selectedTables,
                                                                      selectedStagingTables,
                                                                      selectedTypeListTables,
                                                                      showPreviousStatistics,
                                                                      previousStatisticsPointInTime);
  }

  /**
   * This method returns the table statistics for a single user-table in the database.
   *
   * @param tableName The name of the table to retrieve statistics on.
   * @return TableStatistics for the named table.
   */
  public TableStatistics getTableStatistics(final String tableName) {

    // When the platform has no catalog statistics, null is returned before any query runs.
    if (!supportsDatabaseCatalogStatistics()) {
      return null;
    }

    // Prep the data for the method that reads the data from the database
    final List<Object[]> cbiResults = getAllColumnBasedIndexesForTable(tableName, true);
    // Only this table's index rows are read, but they are keyed by table name because
    // getTableCatalogStatistics expects that form.
    final Map<String, List<RawColumnBasedIndexRow>> cbi = getRawColumnBasedIndexRowsKeyedByTableName(cbiResults);

    final Map<String, AbstractDBTable> tablesByName = DatabaseDependencies.getDatabase().getDataModel()
        .getAbstractDBTablesByName();

    // The data-model map is looked up by the lower-cased name, so its keys must be lower case.
    // Staging tables are tried next with the same lower-cased name.
    AbstractTable abstractTable = tablesByName.get(tableName.toLowerCase());

    // Check for staging tables
    if (abstractTable == null) {
      abstractTable = (AbstractTable) DatabaseDependencies.getDatabase().getDataModel().getDBStagingTablesByName().get(tableName.toLowerCase());
      if (abstractTable == null) {
        // A name that is neither a data-model table nor a staging table is a caller error.
        throw new IllegalArgumentException("DatabaseStatisticsRequest has an invalid table: " + tableName);
      }
    }

    TableSchema tableSchema = buildTableSchema(tableName);

    return getTableCatalogStatistics(tableSchema, abstractTable, cbi, false, null);
  }

  /**
   * Indicates whether the current DB Catalog supports DBMS-specific reporting.
   *
   * @return whether DBMS=specific reporting can be performed.
   */
  public boolean supportsDBMSSpecificReporting() { return false; }

  /**
   * Returns the DBMS-specific instrumentation pages for the given time span, or null by default.
   */
  public byte[] getInstrumentationPagesCore(@SuppressWarnings({"UnusedParameters"})final Date beginTime,
                                            @SuppressWarnings({"UnusedParameters"})final Date endTime,
                                            @SuppressWarnings({"UnusedParameters"})final DBMSCounters initialDBMSCounters) { return null; }

  /**
   * Return the current DBMS Counters of interest to the application stored in a DBMSCounters instance.
   *
   * @return a DBMSCounters instance, or null by default.
   */
  public DBMSCounters getDBMSCounters(@SuppressWarnings({"UnusedParameters"})final boolean inMemory) { return null; }

  //////////////////////////////////////////////////////////////////////////////
  //
  // Schema Build
  //
  //////////////////////////////////////////////////////////////////////////////


  public DatabaseSchema buildDatabaseSchema() {
    final String tablePrefix = SchemaConstants.getConstants().getTablePrefix();
    return buildDatabaseSchema(tablePrefix);
  }

  DatabaseSchema buildDatabaseSchemaForTempTables() {
    final String tempTablePrefix = SchemaConstants.getConstants().getTempTablePrefixWith_();
    return buildDatabaseSchema(tempTablePrefix);
  }

  private DatabaseSchema buildDatabaseSchema(String tablePrefix) {
    // The profiler frame is popped in the finally block, so it is removed even when a catalog
    // query throws.
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.BUILD_DATABASE_SCHEMA);
    try {
      if (PLLoggerCategory.SERVER_DATABASE.isDebugEnabled()) {
        PLLoggerCategory.SERVER_DATABASE.debug("buildDatabaseMetadata "
            + "looking for following table name prefixes");
      }
      final DatabaseSchema dbSchema = new DatabaseSchema();
      final String sql = getTableSchemaSQL();
      PLLoggerCategory.SERVER_DATABASE.debug("buildDatabaseMetadata using query '" + sql + "'");


      //
      // SUMMARY: Need to read table schema info into a persistent store so we
      // can cross reference against it when building column and index metadata.
      //
      final List<Object[]> tblResults =
          DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR
          },
          sql
          );

      // Database-specific information needed for building index metadata
      final Object extraInfoForIndexes = readDBSpecificExtraInfoForIndexes(null);

      //
      // Get index metadata all at once
      //
      final Map<String, List<RawColumnBasedIndexRow>> cbiMap = getAllRawColumnBasedIndexRowsKeyedByTableName(true);

      //
      // Get constraint info all at once
      //
      final List<Object[]> fkcResults =
          DatabaseDependencies.getDatabaseAccessor().read(getAllForeignKeyConstraintClasses(), getAllForeignKeyConstraintSQL());
      final ListMultimap<String, RawForeignKeyConstraintRow> fkcMap =
          getRawForeignKeyConstraintRowsKeyedByTableName(fkcResults);

      final Map<String, Map<String, Object>> partitioningDetailsByTableName = getPartitioningDetailsByTableName();

      final Map<String, Map<String, Map<String, Object>>> indexPartitioningDetails =
          getIndexPartitioningDetailsByTableAndIndexNames();

      // Now that all information has been read into persistent data store, construct schema objects
      for (Object[] row : tblResults) {
        final String tableName = (String) row[0];
        final String tablespace = (String) row[1];
        final String compression = (String) row[2];
        // The object id is unboxed, so the fourth column must never be null.
        final int objectID = (Integer) row[3];
        final String lobTablespace = (String) row[4];

        PLLoggerCategory.SERVER_DATABASE.debug("Examining table named '" + tableName + "'");

        // Test to see if we are interested in the table.  Start with a simple tablename prefix check.
        final boolean ofInterest = tableName.toLowerCase().startsWith(tablePrefix.toLowerCase());
        if (!ofInterest) {
          PLLoggerCategory.SERVER_DATABASE.debug("Table named '" + tableName + "' is not interesting");
          continue;
        }
        // A null list here is what getColumnBasedIndexSchemas expects for a table without indexes.
        final List<RawColumnBasedIndexRow> cbiList = cbiMap.get(tableName);
        final List<RawForeignKeyConstraintRow> fkcList = fkcMap.get(tableName);

        final Map<String, Object> partitioningDetails = partitioningDetailsByTableName.get(tableName);

        // Each table has a set of columns describing the schema and indexes used to enforce the schema
        final CiHashMap<String, ColumnSchema> columnSchemasByName = getColumnSchemasByName(tableName);
        final List<ColumnBasedIndexSchema> indexSchemas = getColumnBasedIndexSchemas(tableName,
                                                                    columnSchemasByName,
                                                                    extraInfoForIndexes,
                                                                    cbiList,
                                                                    indexPartitioningDetails.get(tableName));

        // Generate the table info
        final TableSchema tableSchema =
            new TableSchema(dbSchema,
                            tableName,
                            tablespace,
                            lobTablespace,
                            objectID,
                            compression,
                            columnSchemasByName,
                            indexSchemas,
                            fkcList != null ? fkcList : new ArrayList<>(),
                            partitioningDetails,
                            indexPartitioningDetails.get(tableName));

        dbSchema.addTable(tableSchema);
        PLLoggerCategory.SERVER_DATABASE.debug("Added table '" + tableSchema.getName() + "' to db metadata");

      }


      //Build materialized views (MSSQL Indexed Views)
      //
      buildMaterializedViewSchemas(dbSchema, extraInfoForIndexes, cbiMap, indexPartitioningDetails);

      buildAllMaterializedViewNVPairSchemas(dbSchema);

      // Build the sequence names, but validation can be done after the DatabaseSchema
      final List<String> sequenceNames = DatabaseDependencies.getDatabase().getDBCatalogSupport().getAllSequenceNames();
      for (String sequenceName : sequenceNames) {
        dbSchema.addSequenceSchema(new SequenceSchema(sequenceName));
      }

      final List<StoredProcedureSchema> storedProcedureSchemas = DatabaseDependencies.getDatabase().getDBCatalogSupport().getAllStoredProcedures();
      for(StoredProcedureSchema storedProcedureSchema : storedProcedureSchemas){
        dbSchema.addStoredprocedureSchema(storedProcedureSchema);
      }


      return dbSchema;
    } finally {
      // This must pair with the push above on every path.
      Profiler.pop(profilerFrame);
    }
  }

  private CiHashMap<String, ColumnSchema> getColumnSchemasByName(final String tableName) {
    final ColumnSchema[] allColumns = getColumnSchemas(tableName);
    final CiHashMap<String, ColumnSchema> columnSchemasByName = new CiHashMap<>();
    for(ColumnSchema column : allColumns) {
      columnSchemasByName.put(column.getName(), column);
    }
    return columnSchemasByName;
  }

  @SuppressWarnings({"unused"})
  protected Object readDBSpecificExtraInfoForIndexes(final String tableName) {
    return null;
  }

  public Map<String, List<RawColumnBasedIndexRow>> getAllRawColumnBasedIndexRowsKeyedByTableName(final boolean includePrimaryKeys) {
    // A null table name reads index rows for every table in one query.
    final List<Object[]> cbiResults = getAllColumnBasedIndexesForTable(null, includePrimaryKeys);
    return getRawColumnBasedIndexRowsKeyedByTableName(cbiResults);
  }

  protected abstract ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler();
  protected abstract PreparedSelectStatementHandler getColumnMetaDataPSSH(String tableName, String columnName);
  protected abstract PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH(String tableName, boolean includePrimaryKeys);

  public Set<DBValidationCheck> getSchemaValidationSQL() {
    return new HashSet<>();
  }

  public  List<Object[]> getAllColumnBasedIndexesForTable(final String tableName, final boolean includePrimaryKeys) {
    return DatabaseDependencies.getDatabaseAccessor().read(getAllColumnBasedIndexesClasses(), getAllColumnBasedIndexesPSSH(tableName,includePrimaryKeys));
  }

  /**
   * Seventeen columns in this order must match what RawColumnBasedIndexRow reads from each row.
   * Subclasses that override one must keep the other consistent.
   */
  protected GWJdbcType[] getAllColumnBasedIndexesClasses(){
    return new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.VARCHAR,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR
    };
  }
  protected abstract String getAllForeignKeyConstraintSQL();

  /**
   * Table name plus the three values handed to RawForeignKeyConstraintRow, all read as strings.
   */
  protected GWJdbcType[] getAllForeignKeyConstraintClasses(){
    return new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR
    };
  }
  protected String getPrimaryKeyPlacementAndPartitioning(@SuppressWarnings({"UnusedParameters"})AbstractTable abstractTable,
                                                         @SuppressWarnings({"UnusedParameters"})boolean indexAlreadyCreated) { return ""; }

  protected String getPrimaryKeyClustering(@SuppressWarnings({"UnusedParameters"})String tableName, @SuppressWarnings({"UnusedParameters"})String primaryKeyColumn) { return ""; }

  protected abstract TableStatistics getTableCatalogStatistics(final TableSchema tableSchema,
                                                               final AbstractTable abstractTable,
                                                               final Map<String, List<RawColumnBasedIndexRow>> cbi,
                                                               final boolean showPreviousStatistics,
                                                               final Date previousStatisticsPointInTime);
  public Map<String, List<RawColumnBasedIndexRow>> getRawColumnBasedIndexRowsKeyedByTableName(final List<Object[]> cbiResults) {
    // Keys are case-insensitive, so later lookups by table name need not match the catalog's
    // casing.
    final Map<String, List<RawColumnBasedIndexRow>> map = new CiHashMap<>();
    for (Object[] cbiResult : cbiResults) {
      // Column 0 of each index row must be the table name; the full row is kept for
      // RawColumnBasedIndexRow.
      final String tableName = (String) cbiResult[0];
      // A list is created only when its first row arrives, so every list in the map is non-empty.
      // That is what getColumnBasedIndexSchemas requires.
      List<RawColumnBasedIndexRow> list = map.get(tableName);
      if (list == null) {
        list = new ArrayList<>();
        map.put(tableName, list);
      }
      list.add(new RawColumnBasedIndexRow(cbiResult));
    }
    return map;
  }

  private ListMultimap<String, RawForeignKeyConstraintRow> getRawForeignKeyConstraintRowsKeyedByTableName(final List<Object[]> fkcResults){
    // An ArrayListMultimap returns an empty list, not null, for a table with no constraints.
    final ListMultimap<String, RawForeignKeyConstraintRow> multimap = ArrayListMultimap.create();
    for(Object[] fkcResult : fkcResults){
      // Column 0 is the table name. Columns 1 to 3 go to RawForeignKeyConstraintRow in the order
      // read, matching the four types in getAllForeignKeyConstraintClasses.
      final String tableName = (String) fkcResult[0];
      multimap.put(tableName, new RawForeignKeyConstraintRow(tableName, (String) fkcResult[1], (String) fkcResult[2], (String) fkcResult[3]));
    }
    return multimap;
  }

  protected boolean foundMatch(String sql) {
    final Integer results = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
    // The query must yield exactly one integer, and only the value 1 counts as a match. A count of
    // 2, for example, gives false.
    return results == 1;
  }

  protected boolean foundMatch(PreparedSelectFirstRowByADTValuePairListHandler pssh) {
    final Integer results = DatabaseDependencies.getDatabaseAccessor().selectInteger(pssh);
    return results == 1;
  }
  protected boolean foundMatch(DictionaryQueryBuilder queryBuilder) {
    final List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder);
    // No rows means no match. More than one row, or a row with other than one column, is treated
    // as an error rather than a mismatch.
    if ( rows.isEmpty() ) {
      return false;
    }
    else if ( rows.size() != 1 ) {
      throw new IllegalStateException("Expected a single result");
    }
    final DictionaryQueryRow row = rows.get(0);
    Set<String> columnLabels = row.getColumnLabels();
    if ( columnLabels.size() != 1 ) {
      throw new IllegalStateException("Expected a single column");
    }
    // The single column is read by whatever label the query gave it, so its alias is irrelevant.
    return row.getColumnValue(Integer.class, columnLabels.iterator().next()) == 1;
  }

  protected boolean foundMatch(PreparedSelectStatementHandler pssh) {
    final List<Object[]> objects = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.INTEGER}, pssh);
    // These checks run only when assertions are enabled. Comparing with Integer.valueOf(1).equals
    // gives false for a null value instead of failing on unboxing.
    assert objects.size() == 1;
    assert objects.get(0)[0] instanceof Integer;
    return Integer.valueOf(1).equals(objects.get(0)[0]);
  }

  /**
   * @param tableName the name of the table whose contents should be removed.
   *
   * @return a string containing a database specific TRUNCATE TABLE statement.
   */
  public String getTruncateTableSQL(String tableName) {
    return "TRUNCATE TABLE " + tableName;
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  //  Data structure describing an index and its key columns
  //
  ///////////////////////////////////////////////////////////////////////////
  protected class IndexKey {
    private final String _name;
    private final boolean _unique;
    private final List<RawColumnBasedIndexRow> _keyColumns;
    private final int _indid;

    public IndexKey(final String name, final boolean unique, final int indid) {
      _name = name;
      _unique = unique;
      _keyColumns = new ArrayList<>();
      _indid = indid;
    }

    public void addKeyColumn(final RawColumnBasedIndexRow col) {
      _keyColumns.add(col);
    }

    public String getName() {
      return _name;
    }

    public boolean isUnique() {
      return _unique;
    }

    public List<RawColumnBasedIndexRow> getKeyColumns() {
      // The live list is returned, so callers see and can change later additions.
      return _keyColumns;
    }

    public int getIndid() {
      return _indid;
    }
  }

  public boolean requiresConcludingDDL() {
    return false;
  }

  public abstract String getSpatialIndexParameter(String columnName, String columnNameForParameterValue, String indexName);

  protected <T> T getObject(ResultSet rs, int index, Class<T> targetJavaType) throws SQLException {
    // The cast is unchecked; the value's real type depends on how the platform's DB support maps
    // the requested type.
    return (T) DatabaseDependencies.getDatabase().getDBSupport().getObject(rs, index, GWJdbcType.valueOf(targetJavaType));
  }

  public void maybeAddExtraIndexes(@SuppressWarnings("UnusedParameters") final List<DBColumnBasedIndex> indexesSoFar) {
    // Intentionally blank
  }

  public void doDBTypeSpecificSchemaVerification(@SuppressWarnings({"UnusedDeclaration"})final List<String> errorList) {

  }

  public CiHashMap<String, Boolean> getTablesWithLockedStatistics() {
    return new CiHashMap<>();
  }

  /**
   * Check whether db specific values for this index match those for the specified
   * ColumnBasedIndexSchema, and indicate so via the specified List.
   * @param dataModelIndex the DBColumnBasedIndex from the data model
   * @param schemaIndex the ColumnBasedIndexSchema from the db
   * @param errorList a List to which to add an error if necessary
   * @return - true if they match; false if not
   */
  public boolean doDBSpecificAttributesMatch(final DBColumnBasedIndex dataModelIndex,
                                             final ColumnBasedIndexSchema schemaIndex,
                                             @SuppressWarnings("UnusedParameters")final List<String> errorList) {
    return true;
  }

  public boolean isChangeDataCaptureSupported(){ return false;}
  public boolean isReplicationSupported(){ return false;}
  public boolean isRealTimeStatisticsSupported(){ return false;}
}

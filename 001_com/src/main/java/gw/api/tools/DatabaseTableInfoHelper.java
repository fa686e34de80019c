/*
 * Builds a downloadable report of database metadata. It fills DatabaseParameterSet tables for
 * version info, indexes, primary and foreign key constraints, column counts and row lengths,
 * possibly redundant foreign-key backing indexes and shared-prefix indexes, plus unused columns
 * and partitions when the database supports them. It renders the tables as HTML pages into a temp
 * directory, zips that directory, streams the zip to the HTTP client and then deletes both. The
 * two index-analysis multimaps are computed on first use and cached on the instance, so the filter
 * methods and the renderer share one analysis result. download is the entry point because it sets
 * _dbTableInfoDir before rendering writes there.
 */
package gw.api.tools;

import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterators;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.indexanalysis.DBIndexAnalysisSupport;
import com.elnovio.pl.system.database.indexanalysis.PossiblyRedundantBackingFKIndex;
import com.elnovio.pl.system.database.indexanalysis.SharedPrefixIndexes;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.DatabaseRow;
import gw.api.web.AbstractPageHelperImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper class to support download of Database information.
 */
public class DatabaseTableInfoHelper extends AbstractPageHelperImpl {
  /**
   * The directory location for storing the table info files for downloading.
   */
  private String _dbTableInfoDir = null;

  /**
   * The DatabaseParametersSupport of the configured database.
   */
  private DatabaseParametersSupport _databaseParametersSupport;

  /**
   * Map of all possibly redundant indexes backing the foreign keys for all database tables. We cache this map.
   */
  private ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> _possiblyRedundantBackingFKIndexesMap = null;

  /**
   * Map of all indexes with a shared prefixes. Each key in this multi-map is a DBTable. Each value in the multimap is a
   * SharedPrefixIndexes instance, which groups indexes that start with the same prefix.
   */
  private ArrayListMultimap<DBTable, SharedPrefixIndexes> _sharedPrefixIndexesMap;

  // Table header names and page titles of the rendered info sets.
  private static final String TABLE_NAME = "Table Name";
  private static final String INDEX_NAME = "Index Name";
  private static final String CLUSTERED = "Clustered";
  private static final String UNIQUE = "Unique";
  private static final String EXTENSION = "Extension";
  private static final String PARTITIONED = "Partitioned";
  private static final String REFERENCING_COLUMN = "Referencing Column";
  private static final String REFERENCED_PK = "Referenced PK";
  private static final String KEY_COLUMNS = "Key Columns";
  private static final String EXPECTED_TO_BE_COVERING = "Expected to be Covering";
  private static final String NUM_KEY_COLUMNS = "Num Key Columns";
  private static final String DESCRIPTION = "Description";
  private static final String CONSTRAINT_NAME = "Constraint Name";
  private static final String KEY_COLUMN = "Key Column";
  private static final String REFERENCING_COLUMNS = "Referencing Columns";
  private static final String FOREIGN_KEY_COLUMN = "Foreign Key Column";
  private static final String REFERENCED_TABLE_COLUMN = "Referenced Table Column";
  private static final String SUBTYPE = "Subtype";
  private static final String NUM_NULLABLE_COLUMNS = "Num Nullable Columns";
  private static final String MIN_LENGTH = "Min Length";
  private static final String MAX_LENGTH = "Max Length";
  private static final String BACKING_INDEX = "Backing Index";
  private static final String CANDIDATE_REPLACEMENT = "Candidate Replacement";
  private static final String COLUMN_NAME = "Column Name";
  private static final String POSSIBLY_REDUNDANT_BACKING_FK_INDEXES = "Possibly Redundant Backing FK Indexes";
  private static final String NUM_COLUMNS = "Number of columns";
  private static final String NUM_UNUSED_COLUMNS = "Number of Unused Columns";
  private static final String NUM_COLUMNS_AND_MAX_ROW_LENGTHS = "Number of columns and min/max row lengths";
  private static final String FOREIGN_KEY_CONSTRAINTS_BY_TABLE = "Foreign key constraints by Table";
  private static final String PRIMARY_KEY_CONSTRAINTS_BY_TABLE = "Primary key constraints by Table";
  private static final String UNUSED_COLUMNS_BY_TABLE = "Unused Columns by Table";
  private static final String UNUSED_COLUMN_DROP_SQL = "SQL to drop unused columns";
  private static final String INDEXES_BY_TABLE = "Indexes by Table";
  private static final String VERSION_PROPERTIES = "Version Properties";
  private static final String VERSION_KEY = "Key";
  private static final String VERSION_VALUE = "Value";
  /**
   * Added to the index table's header only for databases with reverse indexes, between Partitioned
   * and Extension.
   */
  private static final String REVERSE = "Reverse";


  /**
   * Resolves the parameters support once; rendering later takes the version info set from it and,
   * for partitioned databases, the partition info set.
   */
  public DatabaseTableInfoHelper() {
    _databaseParametersSupport = DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport();
  }

  /**
   * Returns the map (of indexes possibly redundant with their backing foreign key index) with key DBTable filtered by the filterBy parameter.
   *
   * @param filterBy The filter string for the DBTables
   * @return A multi-map of indexes possibly redundant with their backing foreign key index to DB Table
   */
  public ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> getFilteredPossibeRedundantBackingFKIndex(
          String filterBy) {
    // The index analysis runs only on the first call to this method, either from a caller or from
    // renderDatabaseTableInfo; later calls reuse the cached multimap for the life of this helper.
    if (_possiblyRedundantBackingFKIndexesMap == null) {
      DBIndexAnalysisSupport indexAnalysisSupport = DatabaseDependencies.getDatabase().getDBSupport()
              .getDBIndexAnalysisSupport();
      _possiblyRedundantBackingFKIndexesMap = indexAnalysisSupport.getPossiblyRedundantBackingFKIndexes();
    }

    // A null filter returns the cached multimap itself rather than a copy. An empty string is not
    // treated specially here, but indexOf("") is 0 for every name, so "" yields a full copy.
    if (filterBy == null) {
      return _possiblyRedundantBackingFKIndexesMap;
    }

    ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> filteredPossiblyRedundantBackingFKIndexesMap = ArrayListMultimap.create();

    // Case-insensitive substring match on the table name. For example, filter "CONT" keeps a table
    // named "tbl_Contact" because both lower to text containing "cont".
    Iterator<DBTable> dbTableIterator = Iterators.filter(_possiblyRedundantBackingFKIndexesMap.keySet().iterator(),
            new Predicate<DBTable>() {
              public boolean apply(DBTable dbTable) {
                return dbTable.getName().toLowerCase().indexOf(filterBy.toLowerCase()) != -1 ? true :
                        false;
              }
            });

    while (dbTableIterator.hasNext()) {
      DBTable dbTable = dbTableIterator.next();
      // Copies each matching key's whole value list into a fresh multimap, so filtering never
      // changes the cached map.
      List<PossiblyRedundantBackingFKIndex> backingFKIndexList = _possiblyRedundantBackingFKIndexesMap.get(dbTable);
      filteredPossiblyRedundantBackingFKIndexesMap.putAll(dbTable, backingFKIndexList);
    }

    return filteredPossiblyRedundantBackingFKIndexesMap;
  }

  /**
   * Returns the map of indexes with shared prefixes filtered by the filterBy parameter.
   *
   * @param filterBy The filter string for the DBTables
   * @return A multi-map of indexes with a shared prefixes
   */
  public ArrayListMultimap<DBTable, SharedPrefixIndexes> getIndexesWithSharesPrefixes(String filterBy) {
    // Same lazy caching as the backing-FK map: the shared-prefix analysis runs once per helper
    // instance.
    if (_sharedPrefixIndexesMap == null) {
      DBIndexAnalysisSupport indexAnalysisSupport = DatabaseDependencies.getDatabase().getDBSupport()
              .getDBIndexAnalysisSupport();
      _sharedPrefixIndexesMap = indexAnalysisSupport.getIndexesWithSharedPrefixes();
    }

    // Unlike the backing-FK method, both null and "" return the cached multimap directly.
    if (filterBy == null || filterBy.equals("")) {
      return _sharedPrefixIndexesMap;
    }

    ArrayListMultimap<DBTable, SharedPrefixIndexes> sharedPrefixIndexesMap = ArrayListMultimap.create();

    // Same case-insensitive substring test on the table name as the backing-FK filter.
    Iterator<DBTable> dbTableIterator = Iterators.filter(_sharedPrefixIndexesMap.keySet().iterator(),
            new Predicate<DBTable>() {
              public boolean apply(DBTable dbTable) {
                return dbTable.getName().toLowerCase().indexOf(filterBy.toLowerCase()) != -1 ? true :
                        false;
              }
            });

    while (dbTableIterator.hasNext()) {
      DBTable dbTable = dbTableIterator.next();
      List<SharedPrefixIndexes> sharedPrefixIndexes = _sharedPrefixIndexesMap.get(dbTable);
      sharedPrefixIndexesMap.putAll(dbTable, sharedPrefixIndexes);
    }

    return sharedPrefixIndexesMap;
  }

  // Render the database table info, zip it and send the zip file to the client
  public void download(DatabaseInfo databaseInfo) {
    // Both the info directory and the zip use fixed names under the webapp context temp directory.
    // The field must be set before rendering, which writes its pages into it.
    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    _dbTableInfoDir = tempDir + File.separator + "DatabaseTableInfo";
    this.renderDatabaseTableInfo(databaseInfo);

    String zipFilePath = tempDir + File.separator + "DatabaseTableInfo.zip";
    // The zip is written next to the directory, not inside it, so the archive does not contain
    // itself.
    ZipUtil.zipDirectory(_dbTableInfoDir, zipFilePath, true);

    File zipFile = new File(zipFilePath);
    try {
      // An IOException while streaming is rethrown unchecked with the cause attached.
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      // Runs whether or not streaming succeeded, removing both the rendered directory and the zip.
      // Failures during rendering or zipping occur before the try and skip this cleanup.
      FileUtil.deleteDirectoryRecursively(_dbTableInfoDir);
      zipFile.delete();
    }
  }

  // render the table information in a separate directory within the webapp
  private void renderDatabaseTableInfo(DatabaseInfo databaseInfo) {
    DatabaseParameterSet versionInfoSet = _databaseParametersSupport.getVersionInfoSet();

    // Header columns are added under the same support checks, in the same order, as the values
    // appended for each index below, so each row lines up with its header. For example, with
    // clustered indexes unsupported and partitioned indexes supported, the header is Table Name,
    // Index Name, Unique, Partitioned, Extension, Expected to be Covering, Num Key Columns, Key
    // Columns, Description: nine columns.
    final List<String> parameterAttributes = new ArrayList<String>();
    parameterAttributes.add(TABLE_NAME);
    parameterAttributes.add(INDEX_NAME);
    if (databaseInfo.isClusteredIndexesSupported()) {
      parameterAttributes.add(CLUSTERED);
    }
    parameterAttributes.add(UNIQUE);
    if (databaseInfo.isPartitionedIndexesSupported()) {
      parameterAttributes.add(PARTITIONED);
    }
    if (databaseInfo.isReverseIndexesSupported()) {
      parameterAttributes.add(REVERSE);
    }
    parameterAttributes.add(EXTENSION);
    parameterAttributes.add(EXPECTED_TO_BE_COVERING);
    parameterAttributes.add(NUM_KEY_COLUMNS);
    parameterAttributes.add(KEY_COLUMNS);
    parameterAttributes.add(DESCRIPTION);
    DatabaseParameterSet indexInfoSet = new DatabaseParameterSet(
            parameterAttributes.toArray(new String[parameterAttributes.size()]));

    indexInfoSet.setName(INDEXES_BY_TABLE);
    // In the shown code, only the index set sets this flag.
    indexInfoSet.setTransformThisSet(true);
    for (DatabaseInfo.TableInfo tableInfo : databaseInfo.getTableInfos()) {
      for (DatabaseInfo.IndexInfo index : tableInfo.getIndexes()) {
        // The flags are stored as "true"/"false" strings, while the key column count is stored as
        // an Integer.
        final List<Object> parameterValues = new ArrayList<Object>();
        parameterValues.add(index.getTableInfo().getTableSchema().getName());
        parameterValues.add(index.getIndexSchema().getName());
        if (databaseInfo.isClusteredIndexesSupported()) {
          parameterValues.add(Boolean.toString(index.getIndexSchema().isClustered()));
        }
        parameterValues.add(Boolean.toString(index.getIndexSchema().isUnique()));
        if (databaseInfo.isPartitionedIndexesSupported()) {
          parameterValues.add(Boolean.toString(index.getIndexSchema().isPartitioned()));
        }
        if (databaseInfo.isReverseIndexesSupported()) {
          parameterValues.add(Boolean.toString(index.getIndexSchema().isReverse()));
        }
        parameterValues.add(Boolean.toString(index.isExtensionIndex()));
        parameterValues.add(Boolean.toString(index.isExpectedToBeConveringIndex()));
        parameterValues.add(index.getIndexSchema().getKeyColumns().length);
        parameterValues.add(index.getKeyColumnNames());
        parameterValues.add(index.getIndexDescription());
        indexInfoSet.add(parameterValues.toArray(new Object[parameterValues.size()]));
      }
    }

    DatabaseParameterSet pkContraintsInfoSet = new DatabaseParameterSet(new String[]{
            TABLE_NAME,
            CONSTRAINT_NAME,
            KEY_COLUMN,
            INDEX_NAME,
            REFERENCING_COLUMNS});
    // This literal has the same text as PRIMARY_KEY_CONSTRAINTS_BY_TABLE.
    pkContraintsInfoSet.setName("Primary key constraints by Table");
    for (DatabaseInfo.TableInfo tablesWithPrimaryKeyConstraint : databaseInfo.getPrimaryKeyContraintsTableInfo()) {
      TableSchema tableSchema = tablesWithPrimaryKeyConstraint.getTableSchema();
      // The constraint is used without a null check, so every table returned by
      // getPrimaryKeyContraintsTableInfo must carry a primary key constraint schema.
      PrimaryKeyConstraintSchema primaryKeyConstraint = tableSchema.getPrimaryKeyConstraintSchema();
      pkContraintsInfoSet.add(new Object[]{
              tableSchema.getName(),
              primaryKeyConstraint.getConstraintName(),
              primaryKeyConstraint.getColumnName(),
              primaryKeyConstraint.getIndexName(),
              tablesWithPrimaryKeyConstraint.getReferencingColumns()});
    }

    DatabaseParameterSet fkContraintsInfoSet = new DatabaseParameterSet(new String[]{
            TABLE_NAME,
            CONSTRAINT_NAME,
            FOREIGN_KEY_COLUMN,
            REFERENCED_TABLE_COLUMN});
    fkContraintsInfoSet.setName(FOREIGN_KEY_CONSTRAINTS_BY_TABLE);
    // One row per foreign key constraint across all tables. The Referenced Table Column cell holds
    // only the referenced table name.
    for (DatabaseInfo.ForeignKeyConstraintInfo foreignKeyConstraint : databaseInfo.getAllForeignKeyConstraints()) {
      fkContraintsInfoSet.add(new Object[]{
              foreignKeyConstraint.getTableInfo().getTableSchema().getName(),
              foreignKeyConstraint.getFKConstraintSchema().getConstraintName(),
              foreignKeyConstraint.getFKConstraintSchema().getColumnName(),
              foreignKeyConstraint.getFKConstraintSchema().getReferencedTableName()});
    }

    // The layout and title of this set depend on whether the catalog can calculate row sizes.
    DatabaseParameterSet dbTableRowsInfoSet = getNumberOfColumnsAndRowLengths(databaseInfo);

    // This stays null unless unused columns are supported, and it is added to the rendered list
    // only under that same check.
    DatabaseParameterSet tablesWithUnusuedColumnsInfoSet = null;
    if (databaseInfo.isTablesWithUnusedColumnsSupported()) {
      tablesWithUnusuedColumnsInfoSet = new DatabaseParameterSet(new String[]{
              TABLE_NAME,
              NUM_UNUSED_COLUMNS,
              UNUSED_COLUMN_DROP_SQL});
      tablesWithUnusuedColumnsInfoSet.setName(UNUSED_COLUMNS_BY_TABLE);
      // Get the SQL that drops the unused columns.
      DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

      for (DatabaseInfo.TableInfo tableInfo : databaseInfo.getTableInfos()) {
        // Tables with no unused columns get no row, so the page lists only tables that have
        // something to drop.
        if (tableInfo.getTableSchema().unusedColumnCount() <= 0) {
          continue;
        }
        tablesWithUnusuedColumnsInfoSet.add(new Object[]{
                tableInfo.getTableSchema().getName(),
                tableInfo.getTableSchema().unusedColumnCount(),
                dbCatalogSupport.getDropUnusedColumnsSQL(tableInfo.getTableSchema().getName())});
      }
    }

    // The unnamed fourth column marks each row's role: BACKING_INDEX for the index backing the
    // foreign key, or CANDIDATE_REPLACEMENT for an index that could take over from it.
    DatabaseParameterSet possiblyRedundantFKIndexesSet = new DatabaseParameterSet(new String[]{
            TABLE_NAME,
            REFERENCING_COLUMN,
            REFERENCED_PK,
            "",
            INDEX_NAME,
            KEY_COLUMNS,
            UNIQUE,
            EXTENSION,
            EXPECTED_TO_BE_COVERING,
            DESCRIPTION});
    possiblyRedundantFKIndexesSet.setName(POSSIBLY_REDUNDANT_BACKING_FK_INDEXES);

    // Passing null returns the cached multimap and populates the cache, so later filtered calls
    // reuse this analysis.
    ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> fkIndexMap = getFilteredPossibeRedundantBackingFKIndex(null);

    Collection<Map.Entry<DBTable, PossiblyRedundantBackingFKIndex>> entries = fkIndexMap.entries();
    // entries() visits every key/value pair, and each pair produces one backing-index row followed
    // by one row per candidate. For example, a foreign key with two candidates gives three rows
    // sharing the same table, referencing column and referenced PK.
    for (Map.Entry<DBTable, PossiblyRedundantBackingFKIndex> entry : entries) {
      DBForeignKey foreignKey = entry.getValue().getForeignKey();
      DBColumnBasedIndex backingIndex = entry.getValue().getBackingIndex();

      possiblyRedundantFKIndexesSet.add(new Object[]{
              entry.getKey().getName(),
              foreignKey.getReferencingColumn().getName(),
              foreignKey.getPrimaryKey().getTable().getName().concat(".")
                      .concat(foreignKey.getPrimaryKey().getKeyColumn().getName()),
              BACKING_INDEX,
              backingIndex.getName(),
              backingIndex.getKeyColumnDisplayString(),
              Boolean.toString(backingIndex.isUnique()),
              Boolean.toString(backingIndex.isExtension()),
              Boolean.toString(backingIndex.isExpectedToBeCovering()),
              backingIndex.getDescription()});

      for (DBColumnBasedIndex replacement : entry.getValue().getCandidateReplacements()) {
        possiblyRedundantFKIndexesSet.add(new Object[]{
                entry.getKey().getName(),
                foreignKey.getReferencingColumn().getName(),
                foreignKey.getPrimaryKey().getTable().getName().concat(".")
                        .concat(foreignKey.getPrimaryKey().getKeyColumn().getName()),
                CANDIDATE_REPLACEMENT,
                replacement.getName(),
                replacement.getKeyColumnDisplayString(),
                Boolean.toString(replacement.isUnique()),
                Boolean.toString(replacement.isExtension()),
                Boolean.toString(replacement.isExpectedToBeCovering()),
                replacement.getDescription()});
      }
    }

    DatabaseParameterSet indexesWithSharedPrefixesSet = new DatabaseParameterSet(new String[]{
            TABLE_NAME,
            COLUMN_NAME,
            INDEX_NAME,
            KEY_COLUMNS,
            UNIQUE,
            EXTENSION,
            EXPECTED_TO_BE_COVERING,
            DESCRIPTION});
    indexesWithSharedPrefixesSet.setName("Indexes with Shared Prefixes");

    // Null returns the cached shared-prefix multimap, populating it if this is the first use.
    ArrayListMultimap<DBTable, SharedPrefixIndexes> indexMap = getIndexesWithSharesPrefixes(null);

    Collection<Map.Entry<DBTable, SharedPrefixIndexes>> sharedPrefixMapEntries = indexMap.entries();
    for (Map.Entry<DBTable, SharedPrefixIndexes> entry : sharedPrefixMapEntries) {
      // Each shared-prefix group expands to one row per index in it, and all of those rows repeat
      // the group's column name.
      for (DBColumnBasedIndex index : entry.getValue().getIndexes()) {
        indexesWithSharedPrefixesSet.add(new Object[]{
                entry.getKey().getName(),
                entry.getValue().getDbColumn().getName(),
                index.getName(),
                index.getKeyColumnDisplayString(),
                Boolean.toString(index.isUnique()),
                Boolean.toString(index.isExtension()),
                Boolean.toString(index.isExpectedToBeCovering()),
                index.getDescription()});
      }
    }

    // Wrapping the list in an ArrayList makes it growable, since a bare Arrays.asList list would
    // throw on the add calls below. The order of this list is the order in which the sets are
    // passed to the renderer.
    List<DatabaseParameterSet> dbTableInfoSets = new ArrayList<DatabaseParameterSet>(
            new ArrayList<DatabaseParameterSet>(Arrays.asList(
                    versionInfoSet,
                    indexInfoSet,
                    pkContraintsInfoSet,
                    fkContraintsInfoSet,
                    dbTableRowsInfoSet,
                    possiblyRedundantFKIndexesSet,
                    indexesWithSharedPrefixesSet)));
    if (databaseInfo.isTablesWithUnusedColumnsSupported()) {
      dbTableInfoSets.add(tablesWithUnusuedColumnsInfoSet);
    }
    // Partition info is appended only for databases with partitioned indexes, using null as the
    // argument.
    if (databaseInfo.isPartitionedIndexesSupported()) {
      dbTableInfoSets.add(_databaseParametersSupport.getPartitionInfoSet(null));
    }
    // Writes each set as its own page into _dbTableInfoDir, which download zips afterwards.
    DatabaseHTMLSupport.renderDatabaseInfoIntoSeparatePages(
            dbTableInfoSets.toArray(new DatabaseParameterSet[dbTableInfoSets.size()]), _dbTableInfoDir,
            "Database Table Info");
  }

  /**
   * Chooses one of two layouts. When the catalog can calculate row sizes, the set adds Min Length
   * and Max Length columns and takes the combined title. Otherwise it has four columns and is
   * titled with NUM_COLUMNS, whose text is "Number of columns". Both branches read every row from
   * databaseInfo.getDatabaseRows(null).
   */
  private DatabaseParameterSet getNumberOfColumnsAndRowLengths(DatabaseInfo databaseInfo) {
    DatabaseParameterSet dbTableRowsInfoSet = null;
    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsCalculateDatabaseRowSize()) {
      dbTableRowsInfoSet = new DatabaseParameterSet(new String[]{
              TABLE_NAME,
              SUBTYPE,
              NUM_COLUMNS,
              NUM_NULLABLE_COLUMNS,
              MIN_LENGTH,
              MAX_LENGTH});
      dbTableRowsInfoSet.setName(NUM_COLUMNS_AND_MAX_ROW_LENGTHS);
      DatabaseRow[] databaseRows = databaseInfo.getDatabaseRows(null);
      for (DatabaseRow databaseRow : databaseRows) {
        dbTableRowsInfoSet.add(new Object[]{
                databaseRow.getTableName(),
                databaseRow.getSubType(),
                databaseRow.getNumColumns(),
                databaseRow.getNumNullableColumns(),
                databaseRow.getMinLength(),
                databaseRow.getMaxLength()});
      }
    } else {
      dbTableRowsInfoSet = new DatabaseParameterSet(new String[]{
              TABLE_NAME,
              SUBTYPE,
              NUM_COLUMNS,
              NUM_NULLABLE_COLUMNS});
      dbTableRowsInfoSet.setName(NUM_COLUMNS);
      DatabaseRow[] databaseRows = databaseInfo.getDatabaseRows(null);
      for (DatabaseRow databaseRow : databaseRows) {
        dbTableRowsInfoSet.add(new Object[]{
                databaseRow.getTableName(),
                databaseRow.getSubType(),
                databaseRow.getNumColumns(),
                databaseRow.getNumNullableColumns()});
      }
    }
    return dbTableRowsInfoSet;
  }
}

/*
 * Builds a browsable HTML report about the database schema and sends it to the web client as a zip
 * file. download calls downloadTableInfo, which prepares a temporary output directory, runs
 * renderDatabaseTableInfo, zips the directory and then deletes it. renderDatabaseTableInfo
 * collects many DatabaseParameterSet tables from schema metadata, index analysis, catalog queries
 * and the event graph. It renders them into shared index pages, then writes one page per table
 * holding only the rows that belong to that table. Index-analysis results are cached in instance
 * fields, and initDirectory must set the output directory before any rendering writes files.
 */
package gw.api.tools;

import com.google.common.base.Joiner;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterators;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseSchemaVerifier;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBContainedSubTable;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.MaterializedViewSchema;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.MaterializedViewNVPairSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationQuery;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.indexanalysis.DBIndexAnalysisSupport;
import com.elnovio.pl.system.database.indexanalysis.PossiblyRedundantBackingFKIndex;
import com.elnovio.pl.system.database.indexanalysis.SharedIndexes;
import com.elnovio.pl.system.database.indexanalysis.SharedKeyColumnIndexes;
import com.elnovio.pl.system.database.indexanalysis.SharedPrefixIndexes;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.graph.Chain;
import com.elnovio.pl.system.integration.messaging.events.GraphToTopLevelObjects;
import com.elnovio.pl.system.integration.messaging.events.GraphToTopLevelObjectsUtil;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.DatabaseRow;
import gw.api.web.AbstractPageHelperImpl;
import gw.entity.IEntityType;
import gw.entity.IEventType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.sf.cotta.TIoException;

/**
 * Page helper whose state is the output directory and four index-analysis caches that are filled
 * on first use. The caches are never cleared, so one instance reuses the first analysis results
 * for every report it produces.
 */
public class DatabaseTableInfoHelper extends AbstractPageHelperImpl {

  /**
   * Absolute path of the directory that pages are written into, of the form
   * tempDir/directoryName/DatabaseTableInfo. It is null until initDirectory runs, and deleteFiles
   * does nothing while it is null.
   */
  private String _dbTableInfoDir;
  /**
   * Fetched once when the helper is constructed, so the database dependencies must already be
   * available at that point. It supplies the version info, partitioning, parallelism and LOB sets
   * and the instrumentation context.
   */
  private DatabaseParametersSupport _databaseParametersSupport =
      DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport();

  /**
   * Caches of index-analysis results keyed by table. Each is filled by its getter on the first
   * call and never cleared, so later calls on the same helper skip the analysis.
   */
  private ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> _possiblyRedundantBackingFKIndexesMap;
  private ArrayListMultimap<DBTable, SharedPrefixIndexes> _sharedPrefixIndexesMap;
  private ArrayListMultimap<DBTable, SharedKeyColumnIndexes> _sharedKeyColumnIndexesMap;
  private ArrayListMultimap<DBTable, SharedIndexes> _indexesWithoutDescriptionMap;

  /**
   * Column headers and set names shown in the rendered pages. Changing a value changes the visible
   * text, and for the few values used as lookup keys it also changes behavior.
   */
  private static final String ALL_TABLES = "All Tables";
  private static final String ARRAY_NAME = "Array Name";
  private static final String ARRAY_TABLE_NAME = "Array Table Name";
  private static final String OWNING_TABLE_NAME = "Owning Table Name";
  private static final String TABLE_NAME = "Table Name";
  private static final String TYPELIST_NAME = "Typelist Name";
  private static final String INDEX_NAME = "Index Name";
  private static final String CLUSTERED = "Clustered";
  private static final String COMPRESSION = "Compression";
  private static final String CHANGE_DATA_CAPTURE_ENABLED = "Change Data Capture enabled";
  private static final String REPLICATION_ENABLED = "Replication enabled";
  private static final String EXPRESSION = "Expression";
  private static final String IS_EXPRESSION = "Expression Index";
  private static final String FILTER = "Filter";
  private static final String FILTERED = "Filtered";
  private static final String DATASPACE = "Data Space";
  private static final String REVERSE = "Reverse";
  private static final String UNIQUE = "Unique";
  private static final String EXTENSION = "Extension";
  private static final String PARTITIONED = "Partitioned";
  private static final String KEY_COLUMNS = "Key Columns";
  private static final String EXPECTED_TO_BE_COVERING = "Expected to be Covering";
  private static final String NUM_KEY_COLUMNS = "Num Key Columns";
  private static final String DESCRIPTION = "Description";
  private static final String CONSTRAINT_NAME = "Constraint Name";
  private static final String KEY_COLUMN = "Key Column";
  private static final String SHARED_KEY_COLUMNS = "Shared Key Columns";
  private static final String FOREIGN_KEY_COLUMN = "Foreign Key Column";
  private static final String REFERENCED_TABLE = "Referenced Table";
  private static final String REFERENCING_TABLE = "Referencing Table";
  private static final String REFERENCING_TYPEKEY_COLUMNS = "Referencing Typekey Columns";
  private static final String SUBTYPE = "Subtype";
  private static final String NUM_ARRAYS = "Num Arrays";
  private static final String NUM_DENORM_SEARCH_COLUMNS = "Num Denorm Search Columns";
  private static final String NUM_EFF_DATED_FK_COLUMNS = "Num Eff Dated FK Columns";
  private static final String NUM_ENCRYPTED_COLUMNS = "Num Encrypted Columns";
  private static final String NUM_EXTENSION_COLUMNS = "Num Extension Columns";
  private static final String NUM_EXTENSION_EFF_DATED_FK_COLUMNS = "Num Extension Eff Dated FK Columns";
  private static final String NUM_EXTENSION_FK_COLUMNS = "Num Extension FK Columns";
  private static final String NUM_EXTENSION_INDEXES = "Num Extension Indexes";
  private static final String NUM_FK_COLUMNS = "Num FK Columns";
  private static final String NUM_INDEXES = "Num Indexes";
  private static final String NUM_NULLABLE_COLUMNS = "Num Nullable Columns";
  private static final String NUM_POSSIBLY_REDUNDANT_BACKING_FK_INDEXES = "Num Possibly Redundant Backing FK Indexes";
  private static final String NUM_REFERENCING_COLUMNS = "Num Referencing Columns";
  private static final String NUM_REFERENCING_EXTENSION_COLUMNS = "Num Referencing Extension Columns";
  private static final String NUM_SUBTYPES = "Num Subtypes";
  private static final String NUM_SUPPORTS_LINGUISTIC_SEARCH_COLUMNS = "Num Supports Linguistic Search Columns";
  private static final String NUM_TYPEKEY_COLUMNS = "Num Typekey Columns";
  private static final String NUM_UNINDEXED_DENORM_COLUMNS = "Num Unindexed Denorm Columns";
  private static final String REFERENCING_COLUMN = "Referencing Column";
  private static final String REFERENCING_COLUMNS = "Referencing Columns";
  private static final String REFERENCED_PK = "Referenced PK";
  private static final String MIN_LENGTH = "Min Length";
  private static final String MAX_LENGTH = "Max Length";
  private static final String BACKING_INDEX = "Backing Index";
  private static final String CANDIDATE_REPLACEMENT = "Candidate Replacement";
  private static final String COLUMN_NAME = "Column Name";
  private static final String POSSIBLY_REDUNDANT_BACKING_FK_INDEXES = "Possibly Redundant Backing FK Indexes";

  /**
   * Used as set names for the column-count set: the short name when row sizes cannot be
   * calculated, and the longer one when min and max lengths are included.
   */
  public static final String NUM_COLUMNS = "Number of columns";
  private static final String NUM_UNUSED_COLUMNS = "Number of Unused Columns";
  public static final String NUM_COLUMNS_AND_MAX_ROW_LENGTHS = "Number of columns and min/max row lengths";
  /**
   * Names of sets as shown in the index pages. Each is mapped in globalToTableSpecificNames to a
   * shorter heading used on per-table pages.
   */
  private static final String FOREIGN_KEY_COLUMNS_WITH_CREATE_BACKING_INDEX_EQUAL_FALSE_BY_TABLE = "Foreign key columns with createBackingIndex=\"false\" by Table";
  private static final String FOREIGN_KEY_CONSTRAINTS_BY_TABLE = "Foreign key constraints by Table";
  private static final String PRIMARY_KEY_CONSTRAINTS_BY_TABLE = "Primary key constraints by Table";
  private static final String TYPEKEYS_BY_TYPELIST = "Typekey Columns by Typelist";
  private static final String UNUSED_COLUMNS_BY_TABLE = "Unused Columns by Table";
  private static final String UNUSED_COLUMN_DROP_SQL = "SQL to drop unused columns";
  private static final String INDEXES_BY_TABLE = "Indexes by Table";
  private static final String SPATIAL_INDEXES = "Spatial Indexes";
  private static final String VIEW_DEFINITION = "View Definition";
  private static final String VIEW_NAME = "View Name";

  /**
   * Header of the spatial index column that holds the value returned by getSpatialIndexParameters.
   */
  private static final String SPATIAL_INDEX_PARAMETERS = "Parameters";

  /**
   * These values are both column headers and the exact interface names tested with contains
   * against getInterfaceNames. Editing their text changes which tables are reported as
   * implementing each interface.
   */
  private static final String EFF_DATED = "EffDated";
  private static final String EFF_DATED_FOREIGN_KEY_COLUMN = "Eff Dated Foreign Key Column";
  private static final String EFF_DATED_FOREIGN_KEYS = "Eff dated foreign keys";
  private static final String EFF_DATED_FOREIGN_KEYS_BY_TABLE = "Eff dated foreign keys by Table";
  private static final String EVENT_AWARE = "EventAware";
  private static final String EXTRACTABLE = "Extractable";
  private static final String IMPLEMENTED_INTERFACES = "Implemented Interfaces";
  private static final String LOADABLE = "Loadable";
  private static final String LOCKABLE = "Lockable";
  private static final String OVERLAP_TABLE = "OverlapTable";

  private static final String REFERENCING_EFF_DATED_FOREIGN_KEY_COLUMN = "Referencing Eff Dated Foreign Key Column";
  private static final String REFERENCING_EFF_DATED_FOREIGN_KEYS = "Referencing Eff dated foreign keys";
  private static final String REFERENCING_EFF_DATED_FOREIGN_KEYS_BY_TABLE = "Referencing Eff dated foreign keys by Table";
  private static final String VALIDATABLE = "Validatable";

  /**
   * Shorter headings that replace the set names above on per-table pages, where "by Table" adds
   * nothing because only one table's rows appear.
   */
  private static final String FOREIGN_KEY_COLUMNS_WITH_CREATE_BACKING_INDEX_EQUAL_FALSE = "Foreign key columns with createBackingIndex=\"false\"";
  private static final String FOREIGN_KEY_CONSTRAINTS = "Foreign key constraints";
  private static final String INDEXES = "Indexes";
  private static final String PRIMARY_KEY_CONSTRAINT = "Primary key constraint";
  private static final String TABLE_SUMMMARY = "Table Summary";
  private static final String UNUSED_COLUMNS = "Unused Columns";

  /**
   * Returns the possibly redundant backing foreign key indexes grouped by table, optionally
   * limited to tables whose names contain filterBy, ignoring case. A null filter returns the Guava
   * asMap view of the cached multimap itself. Any other value builds a new multimap holding only
   * the matching tables, so the filtered result never shares storage with the cache.
   */
  private Map<DBTable, Collection<PossiblyRedundantBackingFKIndex>> getFilteredPossibleRedundantBackingFKIndex(
      final String filterBy) {
    // The first call runs the index analysis and stores the result. Every later call reuses it,
    // whatever filter it passes.
    if (_possiblyRedundantBackingFKIndexesMap == null) {
      DBIndexAnalysisSupport indexAnalysisSupport =
          DatabaseDependencies.getDatabase().getDBSupport().getDBIndexAnalysisSupport();
      _possiblyRedundantBackingFKIndexesMap = indexAnalysisSupport.getPossiblyRedundantBackingFKIndexes();
    }

    // Only null skips filtering here; the sibling getters also skip it for an empty string.
    if (filterBy == null) {
      return _possiblyRedundantBackingFKIndexesMap.asMap();
    }

    ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> filteredPossiblyRedundantBackingFKIndexesMap = ArrayListMultimap.create();
    // Matches on a case-insensitive substring of the table name. With filter "Acct", the tables
    // "user_acct" and "acct_hist" both pass, because each lowercased name contains "acct".
    Iterator<DBTable> dbTableIterator = Iterators.filter(_possiblyRedundantBackingFKIndexesMap.keySet().iterator(),
        dbTable -> dbTable.getName().toLowerCase().contains(filterBy.toLowerCase()));

    while (dbTableIterator.hasNext()) {
      DBTable dbTable = dbTableIterator.next();
      List<PossiblyRedundantBackingFKIndex> backingFKIndexList =
          _possiblyRedundantBackingFKIndexesMap.get(dbTable);
      // Copies every entry for each matching table, so a table is either kept whole or left out.
      filteredPossiblyRedundantBackingFKIndexesMap.putAll(dbTable, backingFKIndexList);
    }

    return filteredPossiblyRedundantBackingFKIndexesMap.asMap();
  }

  /**
   * Returns indexes whose key columns share a prefix, grouped by table. It uses the same cache and
   * filter rules as the backing foreign key getter, except that an empty filter also returns the
   * cached map unfiltered.
   */
  private Map<DBTable, Collection<SharedPrefixIndexes>> getIndexesWithSharesPrefixes(final String filterBy) {
    if (_sharedPrefixIndexesMap == null) {
      DBIndexAnalysisSupport indexAnalysisSupport =
          DatabaseDependencies.getDatabase().getDBSupport().getDBIndexAnalysisSupport();
      _sharedPrefixIndexesMap = indexAnalysisSupport.getIndexesWithSharedPrefixes();
    }

    if (filterBy == null || filterBy.equals("")) {
      return  _sharedPrefixIndexesMap.asMap();
    }

    // A fresh multimap holds only the matching tables, so the cached one stays unchanged.
    ArrayListMultimap<DBTable, SharedPrefixIndexes> sharedPrefixIndexesMap = ArrayListMultimap.create();
    Iterator<DBTable> dbTableIterator = Iterators.filter(_sharedPrefixIndexesMap.keySet().iterator(),
        dbTable -> dbTable.getName().toLowerCase().contains(filterBy.toLowerCase()));

    while (dbTableIterator.hasNext()) {
      DBTable dbTable = dbTableIterator.next();
      List<SharedPrefixIndexes> sharedPrefixIndexes = _sharedPrefixIndexesMap.get(dbTable);
      sharedPrefixIndexesMap.putAll(dbTable, sharedPrefixIndexes);
    }

    return sharedPrefixIndexesMap.asMap();
  }

  /**
   * Returns groups of indexes that have the same key columns, grouped by table. The result is
   * cached on the first call and filtered by a case-insensitive substring of the table name when
   * filterBy is neither null nor empty.
   */
  private Map<DBTable, Collection<SharedKeyColumnIndexes>> getIndexesWithSharedKeyColumns(final String filterBy) {
    if (_sharedKeyColumnIndexesMap == null) {
      DBIndexAnalysisSupport indexAnalysisSupport =
          DatabaseDependencies.getDatabase().getDBSupport().getDBIndexAnalysisSupport();
      _sharedKeyColumnIndexesMap = indexAnalysisSupport.getIndexesWithSharedKeyColumns();
    }

    if (filterBy == null || filterBy.equals("")) {
      return _sharedKeyColumnIndexesMap.asMap();
    }

    ArrayListMultimap<DBTable, SharedKeyColumnIndexes> sharedKeyColumnIndexesMap = ArrayListMultimap.create();
    Iterator<DBTable> dbTableIterator = Iterators.filter(_sharedKeyColumnIndexesMap.keySet().iterator(),
        dbTable -> dbTable.getName().toLowerCase().contains(filterBy.toLowerCase()));

    while (dbTableIterator.hasNext()) {
      DBTable dbTable = dbTableIterator.next();
      List<SharedKeyColumnIndexes> sharedKeyColumnIndexes = _sharedKeyColumnIndexesMap.get(dbTable);
      sharedKeyColumnIndexesMap.putAll(dbTable, sharedKeyColumnIndexes);
    }

    return sharedKeyColumnIndexesMap.asMap();
  }

  /**
   * Returns indexes that have no description, grouped by table, with the same caching and
   * filtering as the other analysis getters.
   */
  private Map<DBTable, Collection<SharedIndexes>> getIndexesWithoutDescriptions(final String filterBy) {
    if (_indexesWithoutDescriptionMap == null) {
      DBIndexAnalysisSupport indexAnalysisSupport =
              DatabaseDependencies.getDatabase().getDBSupport().getDBIndexAnalysisSupport();
      _indexesWithoutDescriptionMap = indexAnalysisSupport.getIndexesWithoutDescriptions();
    }

    if (filterBy == null || filterBy.equals("")) {
      return _indexesWithoutDescriptionMap.asMap();
    }

    ArrayListMultimap<DBTable, SharedIndexes> indexesWithoutDescriptionMap = ArrayListMultimap.create();
    Iterator<DBTable> dbTableIterator = Iterators.filter(_indexesWithoutDescriptionMap.keySet().iterator(),
            dbTable -> dbTable.getName().toLowerCase().contains(filterBy.toLowerCase()));

    while (dbTableIterator.hasNext()) {
      DBTable dbTable = dbTableIterator.next();
      List<SharedIndexes> sharedIndexes = _indexesWithoutDescriptionMap.get(dbTable);
      indexesWithoutDescriptionMap.putAll(dbTable, sharedIndexes);
    }

    return indexesWithoutDescriptionMap.asMap();
  }

  /**
   * Sets the output directory for this helper, creates it under the webapp temp directory and
   * copies the table-sorting script into it. It must run before renderDatabaseTableInfo, which
   * writes into that directory.
   */
  public void initDirectory(String directoryName) {
    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + directoryName;
    // The extra DatabaseTableInfo level means deleteFiles, which removes the parent, removes the
    // whole directoryName folder. For example, directoryName "report" gives
    // tempDir/report/DatabaseTableInfo, and cleanup deletes tempDir/report.
    _dbTableInfoDir = tempDir + File.separator + "DatabaseTableInfo";
    try {
      DatabaseHTMLSupport.createDirectory(_dbTableInfoDir);
      SortTableJavaScriptUtil.copyJsFileToTarget(_dbTableInfoDir);
    } catch (TIoException e) {
      // A directory failure is rethrown unchecked, so downloadTableInfo stops before any rendering
      // starts.
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Table Info", e);
    }
  }

  /**
   * Entry point for the web action: builds the report from a new DatabaseInfo and streams the
   * resulting zip to the client.
   */
  public void download() {
    File zipFile = downloadTableInfo(new DatabaseInfo(), "DatabaseTableInfo");
    try {
      // The client receives the zip under its own file name, DatabaseTableInfo.zip.
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      // The zip is deleted after the copy, whether the copy succeeded or threw.
      zipFile.delete();
    }
  }

  /**
   * Removes the parent of the output directory, which is the folder named by initDirectory's
   * argument, together with everything inside it.
   */
  private void deleteFiles() {
    if (_dbTableInfoDir != null) {
      FileUtil.deleteDirectoryRecursively(new File(_dbTableInfoDir).getParentFile());
    }
  }

  /**
   * Renders the report into tempDir/topLevelDirectory/DatabaseTableInfo, zips that directory into
   * tempDir/DatabaseTableInfo.zip and returns the zip. The zip lies outside the directory that
   * deleteFiles removes, so it survives cleanup. The caller owns it and must delete it, as
   * download does.
   */
  public File downloadTableInfo(DatabaseInfo databaseInfo, String topLevelDirectory) {
    try {
      String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();

      // Must come before rendering, because it sets the _dbTableInfoDir field that both rendering
      // and zipping use.
      initDirectory(topLevelDirectory);
      renderDatabaseTableInfo(databaseInfo);

      String zipFilePath = tempDir + File.separator + "DatabaseTableInfo.zip";

      // Zips the page directory only after every page, including the per-table ones, has been
      // written.
      ZipUtil.zipDirectory(_dbTableInfoDir, zipFilePath, true);

      return new File(zipFilePath);
    } finally {
      // Cleanup runs on success and on any exception from setup, rendering or zipping, so the page
      // directory is removed in every case.
      deleteFiles();
    }
  }
  
  /**
   * Assembles the whole report. Each DatabaseParameterSet is a named table of attribute names and
   * rows. A set that gives column 0 as its table-name index also appears on each table's page,
   * filtered to that table. The sets are gathered in dbTableInfoSets, whose order fixes their
   * sequence and numbering, and then rendered as index pages and per-table pages. Sets that depend
   * on optional database features are added only when the feature is supported or the set has
   * content.
   */
  public void renderDatabaseTableInfo(final DatabaseInfo databaseInfo) {

    // Schema verification errors become a one-column set, which is attached later only when at
    // least one error exists.
    DatabaseSchemaVerifier verifier = new DatabaseSchemaVerifier();
    List<String> verificationErrors = verifier.verifyDatabaseSchema(databaseInfo.getDatabaseSchema());
    DatabaseParameterSet verificationErrorSet = new DatabaseParameterSet("Verification Error");
    verificationErrorSet.setName("Schema Verfication Errors");
    for (String error : verificationErrors) {
      verificationErrorSet.add(error);
    }

    // The version info set is fetched ready-made from the parameters support rather than built
    // here.
    DatabaseParameterSet versionInfoSet = _databaseParametersSupport.getVersionInfoSet();
    // Passing null takes the unfiltered cached map. It feeds both the per-table count in the
    // summary and the detailed set of possibly redundant indexes further down.
    Map<DBTable, Collection<PossiblyRedundantBackingFKIndex>> possibleRedundantBackingFKIndexMap =
        getFilteredPossibleRedundantBackingFKIndex(null);
    // Built early, but added to the list right after the general index set.
    DatabaseParameterSet spatialIndexInfoSet = generateInfoForSpatialIndexesByTable(databaseInfo);

    // Always generate table names as defined in attribute names.  After generating all objects, we will replace this name for rendering appropriately for this dependency.
    Map<String, String> globalToTableSpecificNames = new HashMap<>();

    // The 17 fixed summary columns. Each row below must add its values in exactly this order,
    // because cells are matched to headers by position.
    List<String> names = Arrays.asList(
        TABLE_NAME,
        DATASPACE,
        NUM_COLUMNS,
        NUM_EXTENSION_COLUMNS,
        NUM_SUBTYPES,
        NUM_ARRAYS,
        NUM_INDEXES,
        NUM_EXTENSION_INDEXES,
        NUM_POSSIBLY_REDUNDANT_BACKING_FK_INDEXES,
        NUM_UNINDEXED_DENORM_COLUMNS,
        NUM_FK_COLUMNS,
        NUM_EXTENSION_FK_COLUMNS,
        NUM_REFERENCING_COLUMNS,
        NUM_EFF_DATED_FK_COLUMNS,
        NUM_EXTENSION_EFF_DATED_FK_COLUMNS,
        NUM_ENCRYPTED_COLUMNS,
        COMPRESSION);
    // Make a new modifiable copy of the list.
    names = new ArrayList<>(names);

    // Partitioning columns are appended after the fixed ones, taken from the first table whose
    // partitioning details are not empty.
    DatabaseInfo.TableInfo[] tableInfos = databaseInfo.getTableInfos();
    // Number of extra partitioning columns, used to pad the rows of tables that have no
    // partitioning details.
    int countOfPartitioningNames = 0;
    // perhaps all or at least some TableInfos have this info -- just find the first nonempty set
    for (DatabaseInfo.TableInfo tableInfo : tableInfos) {
      Map<String, Object> partitioningDetails = tableInfo.getTableSchema().getPartitioningDetails();
      if (partitioningDetails != null && !partitioningDetails.isEmpty()) {
        for (String name : partitioningDetails.keySet()) {
          names.add(name);
          countOfPartitioningNames++;
        }
        // Only the first table with details supplies the names. If that table reports 3 details,
        // the summary gets 20 columns instead of 17.
        break;
      }
    }


    // The header array is fixed here, after the partitioning names were added, so later reuse of
    // the names variable does not affect this set.
    DatabaseParameterSet allTablesInfoSet = new DatabaseParameterSet(names.toArray(new String[names.size()]));
    allTablesInfoSet.setName(ALL_TABLES);
    // Registers the shorter heading "Table Summary" for this set on per-table pages.
    globalToTableSpecificNames.put(ALL_TABLES, TABLE_SUMMMARY);
    allTablesInfoSet.mapAttributeToTableName(0);
    // Column 0 holds the table name. Per-table pages include a set only when this index is not
    // negative, and use it to pick the rows of the table being rendered.
    allTablesInfoSet.setTableNameAttributeIndex(0);
    // One summary row per table, in the order that getTableInfos returns them.
    for (DatabaseInfo.TableInfo tableInfo : tableInfos) {
      // Stays 0 when the table has no DBTable or no analysis entry, so such tables show a count of
      // zero.
      int numPossiblyRedundantBackingFKIndexes = 0;
      DBTable dbTable = tableInfo.getDBTable();
      if (dbTable != null) {
        Collection<PossiblyRedundantBackingFKIndex> possiblyRedundantBackingFKIndexes =
            possibleRedundantBackingFKIndexMap.get(dbTable);
        if (possiblyRedundantBackingFKIndexes != null) {
          numPossiblyRedundantBackingFKIndexes = possiblyRedundantBackingFKIndexes.size();
        }
      }

      List<Object> values = new ArrayList<>();
      // The table name is shown in lowercase in this set.
      values.add(tableInfo.getTableSchema().getName().toLowerCase());
      values.add(tableInfo.getTableSchema().getTablespace());
      values.add(tableInfo.getNumberOfColumns());
      values.add(tableInfo.getNumberOfExtensionColumns());
      values.add(tableInfo.getNumberOfSubtypes());
      values.add(tableInfo.getNumberOfArrays());
      values.add(tableInfo.getNumberOfIndexes());
      values.add(tableInfo.getNumberOfExtensionIndexes());
      // The count taken from the analysis map above goes in the ninth cell, matching
      // NUM_POSSIBLY_REDUNDANT_BACKING_FK_INDEXES.
      values.add(numPossiblyRedundantBackingFKIndexes);
      values.add(tableInfo.getNumberOfUnindexedDenormColumns());
      values.add(tableInfo.getNumberOfForeignKeys());
      values.add(tableInfo.getNumberOfExtensionForeignKeys());
      values.add(tableInfo.getNumberOfReferencingForeignKeys());
      values.add(tableInfo.getNumberOfEffDatedForeignKeys());
      values.add(tableInfo.getNumberOfExtensionEffDatedForeignKeys());
      values.add(tableInfo.getNumberOfEncryptedColumns());
      values.add(tableInfo.getTableSchema().getCompression());

      // this table might not have a partitioning NVP (or very few, or too many) vs. some other table(s)
      Map<String, Object> partitioningDetails = tableInfo.getTableSchema().getPartitioningDetails();
      // A table with details adds one cell per entry, showing null values as empty text. Its
      // entries must match the names taken from the first partitioned table in both number and
      // order for the columns to line up.
      if (partitioningDetails != null && !partitioningDetails.isEmpty()) {
        assert countOfPartitioningNames > 0;
        for (Map.Entry<String, Object> entry : partitioningDetails.entrySet()) {
          Object value = entry.getValue();
          values.add(value == null ? "" : value);
        }
      }
      else {
        // A table without details gets one empty cell per partitioning column, so its row is as
        // wide as the header. With 3 partitioning names, 3 empty strings are appended.
        for (int i = 0; i < countOfPartitioningNames; i++) {
          values.add("");
        }
      }

      allTablesInfoSet.add(values.toArray(new Object[values.size()]));
    }

    // The index set is built by a helper that also registers its per-table heading in the shared
    // name map.
    DatabaseParameterSet indexInfoSet = generateInfoForIndexesByTable(databaseInfo, globalToTableSpecificNames);

    // One row per table with a primary key constraint, showing how many foreign key columns and
    // extension foreign key columns reference it, and which columns they are.
    DatabaseParameterSet pkConstraintsInfoSet = new DatabaseParameterSet(TABLE_NAME, CONSTRAINT_NAME,
        KEY_COLUMN, INDEX_NAME, NUM_REFERENCING_COLUMNS,
        NUM_REFERENCING_EXTENSION_COLUMNS, REFERENCING_COLUMNS);
    pkConstraintsInfoSet.setName(PRIMARY_KEY_CONSTRAINTS_BY_TABLE);
    globalToTableSpecificNames.put(PRIMARY_KEY_CONSTRAINTS_BY_TABLE, PRIMARY_KEY_CONSTRAINT);
    pkConstraintsInfoSet.mapAttributeToTableName(0);
    pkConstraintsInfoSet.setTableNameAttributeIndex(0);
    // Only tables returned by getPrimaryKeyContraintsTableInfo are listed, and each one is
    // expected to have a primary key constraint schema.
    for (DatabaseInfo.TableInfo tableWithPrimaryKeyConstraint : databaseInfo.getPrimaryKeyContraintsTableInfo()) {
      TableSchema tableSchema = tableWithPrimaryKeyConstraint.getTableSchema();
      PrimaryKeyConstraintSchema primaryKeyConstraint = tableSchema.getPrimaryKeyConstraintSchema();
      pkConstraintsInfoSet.add(tableSchema.getName().toLowerCase(),
          primaryKeyConstraint.getConstraintName(), primaryKeyConstraint.getColumnName(),
          primaryKeyConstraint.getIndexName(), tableWithPrimaryKeyConstraint.getNumberOfReferencingForeignKeys(),
          tableWithPrimaryKeyConstraint.getNumberOfReferencingExtensionForeignKeys(),
          tableWithPrimaryKeyConstraint.getReferencingColumnsString());
    }

    // One row per foreign key constraint across all tables, showing the constraint's own table and
    // the table it references.
    DatabaseParameterSet fkConstraintsInfoSet = new DatabaseParameterSet(TABLE_NAME, CONSTRAINT_NAME,
        FOREIGN_KEY_COLUMN, REFERENCED_TABLE);
    fkConstraintsInfoSet.setName(FOREIGN_KEY_CONSTRAINTS_BY_TABLE);
    globalToTableSpecificNames.put(FOREIGN_KEY_CONSTRAINTS_BY_TABLE, FOREIGN_KEY_CONSTRAINTS);
    fkConstraintsInfoSet.mapAttributeToTableName(0);
    fkConstraintsInfoSet.setTableNameAttributeIndex(0);
    // The referenced table column is mapped as well as column 0.
    fkConstraintsInfoSet.mapAttributeToTableName(3);
    for (DatabaseInfo.ForeignKeyConstraintInfo foreignKeyConstraint : databaseInfo.getAllForeignKeyConstraints()) {
      fkConstraintsInfoSet.add(foreignKeyConstraint.getTableInfo().getTableSchema().getName().toLowerCase(),
          foreignKeyConstraint.getFKConstraintSchema().getConstraintName(),
          foreignKeyConstraint.getFKConstraintSchema().getColumnName(),
          foreignKeyConstraint.getFKConstraintSchema().getReferencedTableName());
    }

    // One row per effective-dated foreign key column, keyed by the table that owns the column.
    DatabaseParameterSet effDatedFKsInfoSet = new DatabaseParameterSet(TABLE_NAME, EFF_DATED_FOREIGN_KEY_COLUMN, REFERENCED_TABLE);
    effDatedFKsInfoSet.setName(EFF_DATED_FOREIGN_KEYS_BY_TABLE);
    globalToTableSpecificNames.put(EFF_DATED_FOREIGN_KEYS_BY_TABLE, EFF_DATED_FOREIGN_KEYS);
    effDatedFKsInfoSet.mapAttributeToTableName(0);
    effDatedFKsInfoSet.setTableNameAttributeIndex(0);
    effDatedFKsInfoSet.mapAttributeToTableName(2);
    for (DatabaseInfo.TableInfo tableInfo : databaseInfo.getTableInfos()) {
      for (DatabaseInfo.ColumnInfo columnInfo : tableInfo.getColumnInfos()) {
        // Only columns flagged as effective-dated are listed; every other column is skipped.
        if (columnInfo.isEffDatedColumn()) {
          effDatedFKsInfoSet.add(tableInfo.getTableSchema().getName(),
              columnInfo.getColumnName(),
              columnInfo.getReferencedTable());
        }
      }
    }

    // Holds the same columns as the set above, seen from the other side. It is keyed by the
    // referenced table, so a table's page lists the effective-dated foreign keys that point at it.
    DatabaseParameterSet referencingEffDatedFKsInfoSet = new DatabaseParameterSet(TABLE_NAME, REFERENCING_EFF_DATED_FOREIGN_KEY_COLUMN, REFERENCING_TABLE);
    referencingEffDatedFKsInfoSet.setName(REFERENCING_EFF_DATED_FOREIGN_KEYS_BY_TABLE);
    globalToTableSpecificNames.put(REFERENCING_EFF_DATED_FOREIGN_KEYS_BY_TABLE, REFERENCING_EFF_DATED_FOREIGN_KEYS);
    referencingEffDatedFKsInfoSet.mapAttributeToTableName(0);
    referencingEffDatedFKsInfoSet.setTableNameAttributeIndex(0);
    referencingEffDatedFKsInfoSet.mapAttributeToTableName(2);
    for (DatabaseInfo.TableInfo tableInfo : databaseInfo.getTableInfos()) {
      for (DatabaseInfo.ColumnInfo columnInfo : tableInfo.getColumnInfos()) {
        if (columnInfo.isEffDatedColumn()) {
          // The referenced table goes in column 0, the table-name column, and the owning table
          // goes in the third column.
          referencingEffDatedFKsInfoSet.add(columnInfo.getReferencedTable(),
              columnInfo.getColumnName(),
              tableInfo.getTableSchema().getName());
        }
      }
    }

    // Foreign key columns declared with createBackingIndex="false", one row per column, with its
    // owning table and referenced table.
    DatabaseParameterSet fkNoBackingIndexInfoSet = new DatabaseParameterSet(TABLE_NAME, COLUMN_NAME, REFERENCED_TABLE);
    fkNoBackingIndexInfoSet.setName(FOREIGN_KEY_COLUMNS_WITH_CREATE_BACKING_INDEX_EQUAL_FALSE_BY_TABLE);
    globalToTableSpecificNames.put(FOREIGN_KEY_COLUMNS_WITH_CREATE_BACKING_INDEX_EQUAL_FALSE_BY_TABLE,
        FOREIGN_KEY_COLUMNS_WITH_CREATE_BACKING_INDEX_EQUAL_FALSE);
    fkNoBackingIndexInfoSet.mapAttributeToTableName(0);
    fkNoBackingIndexInfoSet.setTableNameAttributeIndex(0);
    fkNoBackingIndexInfoSet.mapAttributeToTableName(2);
    for (DatabaseInfo.TableInfo tableInfo : tableInfos) {
      for (DatabaseInfo.ColumnInfo columnInfo : tableInfo.getColumnInfos()) {
        if (columnInfo.isFkColumnWithCreateBackingIndexFalse()) {
          fkNoBackingIndexInfoSet.add(tableInfo.getTableSchema().getName(),
              columnInfo.getColumnName(),
              columnInfo.getReferencedTable());
        }
      }
    }

    // One row per typelist, listing every typekey column that references it. No table-name index
    // is set for this set here.
    DatabaseParameterSet typeKeyColumnsInfoSet = new DatabaseParameterSet(TYPELIST_NAME, REFERENCING_TYPEKEY_COLUMNS);
    typeKeyColumnsInfoSet.setName(TYPEKEYS_BY_TYPELIST);
    for (DBTypeListTable dbTypeListTable : databaseInfo.getTypeKeyColumnsByTypeListTable().keySet()) {
      // The TreeSet sorts the "table.column" strings and drops duplicates. References from
      // B.status and A.state are joined as "A.state, B.status".
      Set<String> qualifiedReferences = new TreeSet<>();
      for (DBTypeKeyColumn dbTypeKeyColumn : (List<DBTypeKeyColumn>) (List) databaseInfo.getTypeKeyColumnsByTypeListTable().get(dbTypeListTable)) {
        qualifiedReferences.add(dbTypeKeyColumn.getTable().getName() + '.' + dbTypeKeyColumn.getName());
      }

      // The typelist is identified by its relative name in the first column.
      typeKeyColumnsInfoSet.add(dbTypeListTable.getTypeList().getRelativeName(),
          Joiner.on(", ").join(qualifiedReferences));
    }
    
    // Column and row-length statistics come from a helper that chooses its columns by whether the
    // catalog can calculate row sizes.
    DatabaseParameterSet dbTableRowsInfoSet = getNumberOfColumnsAndRowLengths(databaseInfo);

    // Stays null when the database does not support listing unused columns. It is added to the
    // list later under the same check.
    DatabaseParameterSet tablesWithUnusedColumnsInfoSet = null;

    if (databaseInfo.isTablesWithUnusedColumnsSupported()) {
      tablesWithUnusedColumnsInfoSet = new DatabaseParameterSet(TABLE_NAME, NUM_UNUSED_COLUMNS, UNUSED_COLUMN_DROP_SQL);
      tablesWithUnusedColumnsInfoSet.setName(UNUSED_COLUMNS_BY_TABLE);
      globalToTableSpecificNames.put(UNUSED_COLUMNS_BY_TABLE, UNUSED_COLUMNS);
      tablesWithUnusedColumnsInfoSet.mapAttributeToTableName(0);
      tablesWithUnusedColumnsInfoSet.setTableNameAttributeIndex(0);
      for (DatabaseInfo.TableWithUnusedColumnInfo table : databaseInfo.getTablesWithUnusedColumns(null)) {
        // Each row holds the number of unused columns and the SQL that drops them.
        tablesWithUnusedColumnsInfoSet.add(table.getTableName(), table.getUnusedColumnCount(), table.getDropUnusedColumnsSQL());
      }
    }

    // The unnamed fourth column gives the row kind: "Backing Index" for the index flagged as
    // possibly redundant, and "Candidate Replacement" for each index that could take its place.
    DatabaseParameterSet possiblyRedundantFKIndexesSet = new DatabaseParameterSet(TABLE_NAME, REFERENCING_COLUMN, REFERENCED_PK,
        "", INDEX_NAME, KEY_COLUMNS, UNIQUE, EXTENSION, EXPECTED_TO_BE_COVERING, DESCRIPTION);
    possiblyRedundantFKIndexesSet.setName(POSSIBLY_REDUNDANT_BACKING_FK_INDEXES);
    possiblyRedundantFKIndexesSet.mapAttributeToTableName(0);
    possiblyRedundantFKIndexesSet.setTableNameAttributeIndex(0);
    Collection<Map.Entry<DBTable, Collection<PossiblyRedundantBackingFKIndex>>> entries =
        possibleRedundantBackingFKIndexMap.entrySet();
    for (Map.Entry<DBTable, Collection<PossiblyRedundantBackingFKIndex>> entry : entries) {
      // Each analysis entry yields one backing index row followed by one row per candidate
      // replacement. All of them repeat the foreign key's referencing column and its referenced
      // table.column.
      for (PossiblyRedundantBackingFKIndex possiblyRedundantBackingFKIndex : entry.getValue()) {
        DBForeignKey foreignKey = possiblyRedundantBackingFKIndex.getForeignKey();
        DBColumnBasedIndex backingIndex = possiblyRedundantBackingFKIndex.getBackingIndex();
        // The referenced primary key is shown as table.column, for example "account.id".
        possiblyRedundantFKIndexesSet.add(entry.getKey().getName().toLowerCase(),
            foreignKey.getReferencingColumn().getName(),
            foreignKey.getPrimaryKey().getTable().getName().concat(".")
                .concat(foreignKey.getPrimaryKey().getKeyColumn().getName()),
            "Backing Index",
            backingIndex.getName(),
            backingIndex.getKeyColumnDisplayString(),
            Boolean.toString(backingIndex.isUnique()),
            Boolean.toString(backingIndex.isExtension()),
            Boolean.toString(backingIndex.isExpectedToBeCovering()),
            backingIndex.getDescription());
        // Candidate rows repeat the table and foreign key cells of their backing row and differ
        // only in the row kind and the index details.
        for (DBColumnBasedIndex replacement : possiblyRedundantBackingFKIndex.getCandidateReplacements()) {
          possiblyRedundantFKIndexesSet.add(entry.getKey().getName().toLowerCase(),
              foreignKey.getReferencingColumn().getName(),
              foreignKey.getPrimaryKey().getTable().getName().concat(".")
                  .concat(foreignKey.getPrimaryKey().getKeyColumn().getName()),
              "Candidate Replacement",
              replacement.getName(),
              replacement.getKeyColumnDisplayString(),
              Boolean.toString(replacement.isUnique()),
              Boolean.toString(replacement.isExtension()),
              Boolean.toString(replacement.isExpectedToBeCovering()),
              replacement.getDescription());
        }
      }
    }

    // One row per index in each shared-prefix group, with the shared column in the second cell. An
    // index that belongs to several groups appears once per group.
    DatabaseParameterSet indexesWithSharedPrefixesSet = new DatabaseParameterSet(TABLE_NAME, COLUMN_NAME, INDEX_NAME,
            KEY_COLUMNS, UNIQUE, EXTENSION, EXPECTED_TO_BE_COVERING, DESCRIPTION);
    indexesWithSharedPrefixesSet.setName("Indexes with Shared Prefixes");
    indexesWithSharedPrefixesSet.mapAttributeToTableName(0);
    indexesWithSharedPrefixesSet.setTableNameAttributeIndex(0);
    // A null filter returns every table from the cached analysis.
    Map<DBTable, Collection<SharedPrefixIndexes>> indexMap = getIndexesWithSharesPrefixes(null);
    Collection<Map.Entry<DBTable, Collection<SharedPrefixIndexes>>> sharedPrefixMapEntries =
            indexMap.entrySet();
    for (Map.Entry<DBTable, Collection<SharedPrefixIndexes>> entry : sharedPrefixMapEntries) {
      for (SharedPrefixIndexes sharedPrefixIndexes : entry.getValue()) {
        for (DBColumnBasedIndex index : sharedPrefixIndexes.getIndexes()) {
          indexesWithSharedPrefixesSet.add(entry.getKey().getName().toLowerCase(),
              sharedPrefixIndexes.getDbColumn().getName(),
              index.getName(),
              index.getKeyColumnDisplayString(),
              Boolean.toString(index.isUnique()),
              Boolean.toString(index.isExtension()),
              Boolean.toString(index.isExpectedToBeCovering()),
              index.getDescription());
        }
      }
    }

    // One row per index in each group of indexes with identical key columns. The second cell shows
    // the shared key column names.
    DatabaseParameterSet indexesWithSharedKeyColumnsSet = new DatabaseParameterSet(TABLE_NAME, SHARED_KEY_COLUMNS, INDEX_NAME,
            KEY_COLUMNS, UNIQUE, EXTENSION, EXPECTED_TO_BE_COVERING, DESCRIPTION);
    indexesWithSharedKeyColumnsSet.setName("Indexes with the Same Key Columns");
    indexesWithSharedKeyColumnsSet.mapAttributeToTableName(0);
    indexesWithSharedKeyColumnsSet.setTableNameAttributeIndex(0);
    Map<DBTable, Collection<SharedKeyColumnIndexes>> sharedKeyColumnsMap = getIndexesWithSharedKeyColumns(null);
    Collection<Map.Entry<DBTable, Collection<SharedKeyColumnIndexes>>> sharedKeyColumnsMapEntries =
            sharedKeyColumnsMap.entrySet();
    for (Map.Entry<DBTable, Collection<SharedKeyColumnIndexes>> entry : sharedKeyColumnsMapEntries) {
      for (SharedKeyColumnIndexes sharedKeyColumnIndexes: entry.getValue()) {
        for (DBColumnBasedIndex index : sharedKeyColumnIndexes.getIndexes()) {
          indexesWithSharedKeyColumnsSet.add(entry.getKey().getName().toLowerCase(),
              sharedKeyColumnIndexes.getKeyColumnNames(),
              index.getName(),
              index.getKeyColumnDisplayString(),
              Boolean.toString(index.isUnique()),
              Boolean.toString(index.isExtension()),
              Boolean.toString(index.isExpectedToBeCovering()),
              index.getDescription());
        }
      }
    }

    // Lists indexes that lack a description, so unlike the sets above this one has no Description
    // column.
    DatabaseParameterSet indexesWithoutDescriptionSet = new DatabaseParameterSet(TABLE_NAME,
            INDEX_NAME, KEY_COLUMNS, UNIQUE, EXTENSION, EXPECTED_TO_BE_COVERING);
    indexesWithoutDescriptionSet.setName("Indexes without a Description");
    indexesWithoutDescriptionSet.mapAttributeToTableName(0);
    indexesWithoutDescriptionSet.setTableNameAttributeIndex(0);
    Map<DBTable, Collection<SharedIndexes>> indexesWithoutDescription = getIndexesWithoutDescriptions(null);
    Collection<Map.Entry<DBTable, Collection<SharedIndexes>>> indexesWithoutDescriptionEntries =
            indexesWithoutDescription.entrySet();
    for (Map.Entry<DBTable, Collection<SharedIndexes>> entry : indexesWithoutDescriptionEntries) {
      for (SharedIndexes sharedIndexes : entry.getValue()) {
        for (DBColumnBasedIndex index : sharedIndexes.getIndexes()) {
          indexesWithoutDescriptionSet.add(entry.getKey().getName().toLowerCase(),
                  index.getName(),
                  index.getKeyColumnDisplayString(),
                  Boolean.toString(index.isUnique()),
                  Boolean.toString(index.isExtension()),
                  Boolean.toString(index.isExpectedToBeCovering()));
        }
      }
    }


    // Flags which of seven interfaces each table or contained subtype implements, followed by its
    // full set of interface names.
    DatabaseParameterSet implementedInterfacesSet = new DatabaseParameterSet(TABLE_NAME,
        SUBTYPE,
        EFF_DATED,
        EVENT_AWARE,
        VALIDATABLE,
        EXTRACTABLE,
        LOADABLE,
        LOCKABLE,
        OVERLAP_TABLE,
        IMPLEMENTED_INTERFACES);
    implementedInterfacesSet.setName(IMPLEMENTED_INTERFACES);
    implementedInterfacesSet.mapAttributeToTableName(0);
    implementedInterfacesSet.setTableNameAttributeIndex(0);
    // Iterates the data model's tables rather than databaseInfo, so every table in the data model
    // gets at least one row.
    for (DBTable dbTable : DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
      DBContainedSubTable[] subTables = dbTable.getContainedSubTables();
      // A table without contained subtables gets one row, with a null Subtype cell and the table's
      // own interface names.
      if (subTables.length == 0) {
        Set<String> interfaceNames = dbTable.getInterfaceNames();
        implementedInterfacesSet.add(dbTable.getName().toLowerCase(),
            null,
            Boolean.toString(interfaceNames.contains(EFF_DATED)),
            Boolean.toString(interfaceNames.contains(EVENT_AWARE)),
            Boolean.toString(interfaceNames.contains(VALIDATABLE)),
            Boolean.toString(interfaceNames.contains(EXTRACTABLE)),
            Boolean.toString(interfaceNames.contains(LOADABLE)),
            Boolean.toString(interfaceNames.contains(LOCKABLE)),
            Boolean.toString(interfaceNames.contains(OVERLAP_TABLE)),
            interfaceNames);
      } else {
        // Otherwise each contained subtable gets its own row, named by its subtype and using that
        // subtable's interface names instead of the table's.
        for (DBContainedSubTable subTable : subTables) {
          Set<String> interfaceNames = subTable.getInterfaceNames();
          implementedInterfacesSet.add(dbTable.getName().toLowerCase(),
              subTable.getSubTypeName(),
              Boolean.toString(interfaceNames.contains(EFF_DATED)),
              Boolean.toString(interfaceNames.contains(EVENT_AWARE)),
              Boolean.toString(interfaceNames.contains(VALIDATABLE)),
              Boolean.toString(interfaceNames.contains(EXTRACTABLE)),
              Boolean.toString(interfaceNames.contains(LOADABLE)),
              Boolean.toString(interfaceNames.contains(LOCKABLE)),
              Boolean.toString(interfaceNames.contains(OVERLAP_TABLE)),
              interfaceNames);
        }
      }
    }

    // Ownership rows are keyed by the owning table and membership rows by the array's table. Each
    // table's page therefore shows both the arrays it owns and the arrays it belongs to.
    DatabaseParameterSet arrayOwnershipSet = new DatabaseParameterSet(OWNING_TABLE_NAME, ARRAY_NAME, ARRAY_TABLE_NAME);
    arrayOwnershipSet.setName("Array Ownership");
    arrayOwnershipSet.mapAttributeToTableName(0);
    arrayOwnershipSet.setTableNameAttributeIndex(0);
    arrayOwnershipSet.mapAttributeToTableName(2);
    DatabaseParameterSet arrayMembershipSet = new DatabaseParameterSet(ARRAY_TABLE_NAME, ARRAY_NAME, OWNING_TABLE_NAME);
    arrayMembershipSet.setName("Array Membership");
    arrayMembershipSet.mapAttributeToTableName(0);
    arrayMembershipSet.setTableNameAttributeIndex(0);
    arrayMembershipSet.mapAttributeToTableName(2);
    for (DatabaseInfo.TableInfo tableInfo : databaseInfo.getTableInfos()) {
      // Keys are array names and values are the tables that hold the array rows, as the header
      // order of the two sets shows.
      Map<String, String> arrayNames = tableInfo.getArrayNames();
      if (arrayNames != null) {
        for (Map.Entry entry : arrayNames.entrySet()) {
          arrayOwnershipSet.add(tableInfo.getTableSchema().getName().toLowerCase(), entry.getKey(), entry.getValue());
          arrayMembershipSet.add(entry.getValue(), entry.getKey(), tableInfo.getTableSchema().getName());
        }
      }
    }

    // This order is the order in which the sets are passed to rendering and the order of the
    // numbered anchors on each table page; conditional sets are appended after these. The
    // ArrayList copy is needed because later sets are added, which a fixed-size Arrays.asList list
    // would reject.
    List<DatabaseParameterSet> dbTableInfoSets = new ArrayList<>(new ArrayList(Arrays.asList(
            allTablesInfoSet, versionInfoSet,
            indexInfoSet, spatialIndexInfoSet, pkConstraintsInfoSet, fkConstraintsInfoSet,
            fkNoBackingIndexInfoSet, effDatedFKsInfoSet, referencingEffDatedFKsInfoSet,
            typeKeyColumnsInfoSet, dbTableRowsInfoSet,
            possiblyRedundantFKIndexesSet, indexesWithSharedPrefixesSet, indexesWithSharedKeyColumnsSet, indexesWithoutDescriptionSet,
            implementedInterfacesSet,
                arrayOwnershipSet, arrayMembershipSet)));
    // Verification errors appear only when the verifier found some.
    if (verificationErrors.size() > 0) {
      dbTableInfoSets.add(verificationErrorSet);
    }
    if (databaseInfo.isTablesWithUnusedColumnsSupported()) {
      dbTableInfoSets.add(tablesWithUnusedColumnsInfoSet);
    }

    // The partitioned index and table sets come ready-made from the parameters support. Their
    // table-name column is set after they are added to the list, which still takes effect because
    // the list holds the same objects.
    if( databaseInfo.isPartitionedIndexesSupported() ) {
      DatabaseParameterSet partitionedIndexInfoSet = _databaseParametersSupport.getPartitionedIndexInfoSet(null);
      dbTableInfoSets.add(partitionedIndexInfoSet);
      partitionedIndexInfoSet.setTableNameAttributeIndex(0);
      partitionedIndexInfoSet.mapAttributeToTableName(0);
    }
    if( databaseInfo.isPartitionedTablesSupported()) {
      DatabaseParameterSet partitionedTableInfoSet = _databaseParametersSupport.getPartitionedTableInfoSet(null);
      dbTableInfoSets.add(partitionedTableInfoSet);
      partitionedTableInfoSet.setTableNameAttributeIndex(0);
      partitionedTableInfoSet.mapAttributeToTableName(0);
    }

    // The parallel index and table sets are included only when they have rows.
    DatabaseParameterSet parallelIndexInfoSet = _databaseParametersSupport.getParallelIndexInfoSet(null);
    if (!parallelIndexInfoSet.isEmpty()) {
      dbTableInfoSets.add(parallelIndexInfoSet);
      parallelIndexInfoSet.setTableNameAttributeIndex(0);
      parallelIndexInfoSet.mapAttributeToTableName(0);
    }
    
    DatabaseParameterSet parallelTableInfoSet = _databaseParametersSupport.getParallelTableInfoSet(null);
    if (!parallelTableInfoSet.isEmpty()) {
      dbTableInfoSets.add(parallelTableInfoSet);
      parallelTableInfoSet.setTableNameAttributeIndex(0);
      parallelTableInfoSet.mapAttributeToTableName(0);
    }
    
    
    // LOB details are included only when the parameters support returns a set.
    DatabaseParameterSet lobDetailsSet = _databaseParametersSupport.getLOBDetailsSet(null);
    if (lobDetailsSet != null) {
      dbTableInfoSets.add(lobDetailsSet);
      lobDetailsSet.setTableNameAttributeIndex(0);
      lobDetailsSet.mapAttributeToTableName(0);
    }
    
    // Materialized or indexed views produce one summary set, an optional index set, and one set
    // for each name/value pair source.
    if (databaseInfo.isMaterializedViewsSupported()) {
      DatabaseInfo.MaterializedViewInfo[] materializedViewInfos = databaseInfo.getMaterializedViewInfos();
      
      // the attributes in the database parameter set are different for each
      // DB platform, so we need to allocate the array differently for the
      // case where there are no materialized views vs. >= 1 existing
      // materialized views on the PL side...
      String[] attributeNames;
      
      // With no views there is no attribute list to copy, so the set has only the name and
      // definition columns.
      if (materializedViewInfos.length == 0) {
        attributeNames = new String[] {VIEW_NAME, VIEW_DEFINITION};
      } else {
        // Reuses the names variable for a new list; the summary set built earlier keeps its own
        // array.
        names = new ArrayList<>();
        names.add(VIEW_NAME);
        names.add(VIEW_DEFINITION);
        
        // Attribute columns come from the first view only, and every view then adds its own
        // attribute values in order. Rows line up only when all views report the same attributes;
        // 4 attributes on the first view give 6 columns.
        for (NameValuePair<String, Object> pair : materializedViewInfos[0].getMviewSchema().getAttributes()) {
          names.add(pair.getName());
        }
        
        attributeNames = names.toArray(new String[names.size()]);
      }
      
      DatabaseParameterSet mviewParameterSet = new DatabaseParameterSet(attributeNames);
      
      DBCatalogSupport.MaterializedViewFunctionalityName materializedViewFunctionalityName =
              DatabaseDependencies.getDatabase().getDBCatalogSupport().getMaterializedViewFunctionalityName();
      
      // The title follows the catalog's wording: "Materialized Views" for MATERIALIZED_VIEW and
      // "Indexed Views" otherwise.
      mviewParameterSet.setName(materializedViewFunctionalityName ==
              DBCatalogSupport.MaterializedViewFunctionalityName.MATERIALIZED_VIEW ?
              "Materialized Views" : "Indexed Views");
      
      for (DatabaseInfo.MaterializedViewInfo mvInfo : materializedViewInfos) {
        MaterializedViewSchema mvSchema = mvInfo.getMviewSchema();
        
        List<Object> values = new ArrayList<>();
        values.add(mvSchema.getName());
        values.add(mvSchema.getDefinition());
        
        for (NameValuePair pair : mvSchema.getAttributes()) {
          values.add(pair.getValue());
        }
        
        mviewParameterSet.add(values.toArray());
      }
      
      dbTableInfoSets.add(mviewParameterSet);
      
      if (materializedViewInfos.length > 0) {
        DatabaseParameterSet indexesByMaterializedView = generateInfoForIndexesByMaterializedView(databaseInfo);

        // The index set is added only when it has at least one row.
        if (indexesByMaterializedView.getAttributeValuesAsList().size() > 0) {
          dbTableInfoSets.add(indexesByMaterializedView);
        }
      }
      
      // Each name/value info becomes its own set, named by the info, with columns taken from its
      // schema.
      DatabaseInfo.MaterializedViewNVPairInfo[] materializedViewNVPairInfos = databaseInfo.getMaterializedViewNVPairInfos();
      
      for (DatabaseInfo.MaterializedViewNVPairInfo materializedViewNVPairInfo : materializedViewNVPairInfos) {
        // create a parameter set out of the materialized view rows
        MaterializedViewNVPairSchema schema = materializedViewNVPairInfo.getSchema();
        
        List<String> schemaAttributeNames = schema.getAttributeNames();
        DatabaseParameterSet parameterSet =
            new DatabaseParameterSet(
                schemaAttributeNames.toArray(new String[schemaAttributeNames.size()]));
        parameterSet.setName(materializedViewNVPairInfo.getName());
        // Added before its rows are filled. The list holds the object itself, so rows added
        // afterwards still appear.
        dbTableInfoSets.add(parameterSet);
        
        for (List<Object> values : schema.getAttributeValues()) {
          parameterSet.add(values.toArray());
        }
      }
    }
    // Event-path sets: for each table, its entity type and every one of its subtypes contribute
    // rows.
    GraphToTopLevelObjects graphFromTopLevelObjects = DatabaseDependencies.getDatabaseServices().getGraphToTopLevelObjects();
    String[] eventPathAttributeNames = new String[] {TABLE_NAME, "Entity Name", "Path from Entity to Listening Object (reversed)"};
    DatabaseParameterSet eventPathFromSet = new DatabaseParameterSet(eventPathAttributeNames);
    eventPathFromSet.setName("Event Paths from Tables to Listening Objects");
    dbTableInfoSets.add(eventPathFromSet);
    eventPathFromSet.setTableNameAttributeIndex(0);
    eventPathFromSet.mapAttributeToTableName(0);
    // The "from" set uses the graph's chains to top-level objects for each type.
    for (DBTable dbTable : DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
      IEntityType type = dbTable.getType();
      getEventRowsFromOneType(graphFromTopLevelObjects, eventPathFromSet, dbTable, type);
      for (IEntityType subtype : type.getAllSubtypes()) {
        getEventRowsFromOneType(graphFromTopLevelObjects, eventPathFromSet, dbTable, subtype);
      }
    }
    // The "to" set uses the chains grouped by top-level object for each type.
    eventPathAttributeNames = new String[] {TABLE_NAME, "Entity Name", "Path to Listening Entity"};
    DatabaseParameterSet eventPathToSet = new DatabaseParameterSet(eventPathAttributeNames);
    eventPathToSet.setName("Event Paths to Listening Tables");
    dbTableInfoSets.add(eventPathToSet);
    eventPathToSet.setTableNameAttributeIndex(0);
    eventPathToSet.mapAttributeToTableName(0);
    for (DBTable dbTable : DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
      IEntityType type = dbTable.getType();
      getEventRowsToOneType(eventPathToSet, dbTable, type);
      for (IEntityType subtype : type.getAllSubtypes()) {
        getEventRowsToOneType(eventPathToSet, dbTable, subtype);
      }
    }

    // Invisible indexes are read from the catalog in the parameters support's instrumentation
    // context.
    if (databaseInfo.isInvisibleIndexesSupported()) {
      DatabaseParameterSet invisibleIndexSet = new DatabaseParameterSet(TABLE_NAME, INDEX_NAME);
      invisibleIndexSet.setName("Invisible Indexes");
      invisibleIndexSet.mapAttributeToTableName(0);
      invisibleIndexSet.setTableNameAttributeIndex(0);
      Map<String, String> invisibleIndexes = DatabaseDependencies.getDatabase().getDBCatalogSupport().getInvisibleIndexes(
          _databaseParametersSupport.getContext());
      for (Map.Entry<String, String> entry : invisibleIndexes.entrySet()) {
        // Map keys are index names and values are table names, so the pair is swapped to put the
        // table first.
        invisibleIndexSet.add(entry.getValue(), entry.getKey());
      }
      // don't add this parameter set unless we have some invisible indexes
      if (invisibleIndexes.size() > 0) {
        dbTableInfoSets.add(invisibleIndexSet);
      }
    }

    // Change data capture requires the current database type to pass isSQLServer. The catalog
    // support is cast to MicrosoftCatalogSupport to list the tables.
    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().isChangeDataCaptureSupported()) {
      assert DBType.getCurrentType().isSQLServer();

      // Every listed table gets a row with "true", and the set is skipped when no table has the
      // feature enabled.
      Set<String> changeDataCaptureTables = ((MicrosoftCatalogSupport)
          DatabaseDependencies.getDatabase().getDBCatalogSupport()).getChangeDataCaptureTables();

      if (changeDataCaptureTables.size() > 0) {
        DatabaseParameterSet changeDataCaptureSet = new DatabaseParameterSet(TABLE_NAME, CHANGE_DATA_CAPTURE_ENABLED);
        changeDataCaptureSet.setName("Change Data Capture Info");
        changeDataCaptureSet.mapAttributeToTableName(0);
        changeDataCaptureSet.setTableNameAttributeIndex(0);
        for (String tableName : changeDataCaptureTables) {
          changeDataCaptureSet.add(tableName, "true");
        }
        dbTableInfoSets.add(changeDataCaptureSet);
      }
    }

    // Replication tables are read through the same cast and shown the same way, and only when at
    // least one exists.
    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().isReplicationSupported()) {
      Set<String> replicationTables = ((MicrosoftCatalogSupport)
          DatabaseDependencies.getDatabase().getDBCatalogSupport()).getReplicationTables();

      if (replicationTables.size() > 0) {
        DatabaseParameterSet replicationSet = new DatabaseParameterSet(TABLE_NAME, REPLICATION_ENABLED);
        replicationSet.setName("Replication Info");
        replicationSet.mapAttributeToTableName(0);
        replicationSet.setTableNameAttributeIndex(0);
        for (String tableName : replicationTables) {
          replicationSet.add(tableName, "true");
        }
        dbTableInfoSets.add(replicationSet);
      }
    }

    // Every query recorded in the instrumentation context is listed, numbered from 1 in the order
    // returned.
    InstrumentationContextBase context = _databaseParametersSupport.getContext();
    String[] queryAttributeNames = { "Query #", "Start Time", "End Time", "Duration (sec)",
                                    "Number of Rows Returned", "Query", "Description" };
    DatabaseParameterSet querySet = new DatabaseParameterSet(queryAttributeNames);
    int ctr = 1;
    for (InstrumentedInstrumentationQuery query : context.getInstrumentedQueries()) {
      // ctr++ hands out 1, 2, 3 in iteration order. Start and end times are converted to Timestamp
      // for display.
      querySet.add(ctr++,
                   new Timestamp(query.getStartTime().getTime()),
                   new Timestamp(query.getEndTime().getTime()),
                   query.getDurationInSeconds(),
                   query.getNumRowsReturned(),
                   query.getQuery(),
                   query.getDescription());
    }

    querySet.setName("Instrumentation Queries");
    dbTableInfoSets.add(querySet);

    // Writes the shared index pages for all sets into the output directory, with a link to a
    // config_files directory.
    DatabaseHTMLSupport.renderDatabaseInfoIntoSeparatePages(dbTableInfoSets.toArray(
        new DatabaseParameterSet[dbTableInfoSets.size()]),
        _dbTableInfoDir,
        "Database Table Info",
        new String[] {"config_files/"},
        new String[] {"Directory with config files"},
        null,
        "config_files");

    // Runs after the index pages and reuses the same list and name map to write one page per
    // table.
    renderIndividualTablePages(databaseInfo, dbTableInfoSets, globalToTableSpecificNames);
  }

  /**
   * Adds one row to eventPathToSet for each chain that
   * GraphToTopLevelObjectsUtil.getChainsByTopLevelObject returns for the type. Each row holds the
   * lowercased table name, the type's relative name and the chain's text.
   */
  private void getEventRowsToOneType(DatabaseParameterSet eventPathToSet, DBTable dbTable, IEntityType type) {
    // Types without an event type, or whose events do not fire, are skipped.
    IEventType eventType = InternalMethods.asIEntityTypeInternal(type).getEventType();
    if (eventType == null || !eventType.shouldFireEvents()) {
      return;
    }
    Set<Chain> chainsToTopLevelObjects = GraphToTopLevelObjectsUtil.getChainsByTopLevelObject(type);
    for (Chain chain : chainsToTopLevelObjects) {
      String chainString = chain.toString();
      eventPathToSet.add(dbTable.getName().toLowerCase(), type.getRelativeName(), chainString);
    }
  }

  /**
   * Adds one row to eventPathFromSet for each chain that the graph returns for the type, with the
   * same three cells as the "to" rows. A type contributes rows only when it has an event type and
   * shouldFireEvents returns false for it.
   */
  private void getEventRowsFromOneType(GraphToTopLevelObjects graph, DatabaseParameterSet eventPathFromSet, DBTable dbTable,
      IEntityType type) {
    IEventType eventType = InternalMethods.asIEntityTypeInternal(type).getEventType();
    if (eventType == null || eventType.shouldFireEvents()) {
      return;
    }

    List<Chain> chainsFromTopLevelObjects = graph.getChainsToTopLevelObjects(type);
    for (Chain chain : chainsFromTopLevelObjects) {
      String chainString = chain.toString();
      eventPathFromSet.add(dbTable.getName().toLowerCase(), type.getRelativeName(), chainString);
    }
  }

  /**
   * Writes tableName.html for every table. Each page has a header, links to the sets that have a
   * table-name column, those sets' rows for this table, the column list and, for typelist tables,
   * the typelist values.
   */
  private void renderIndividualTablePages(DatabaseInfo databaseInfo, List<DatabaseParameterSet> dbTableInfoSets,
      Map<String, String> globalToTableSpecificNames) {
    for (DatabaseInfo.TableInfo tableInfo : databaseInfo.getTableInfos()) {
      try {
        String tableName = tableInfo.getTableSchema().getName();
        // The file is named with the schema table name exactly as returned, inside the directory
        // set by initDirectory.
        BufferedWriter writer =  new BufferedWriter(
          FileUtil.getFileWriter(_dbTableInfoDir + File.separator + tableName + ".html"));

        HTMLSupport.writeHTMLHeader(writer, null, tableName, true, null);
        // The anchor TOP is the target of the "top" links written after each section.
        writer.write("<h2><a name=\"TOP\">" + tableName + "</h2>");
        writer.write("<a href=\"index.html\">back</a>");
        writer.newLine();
        writer.write("<ul>");
        // Set numbers are reassigned from 0 on each page in list order, so the link list and the
        // anchors below always agree.
        int parameterSetNumber = 0;
        for (DatabaseParameterSet parameterSet : dbTableInfoSets) {
          parameterSet.setSetNumber(parameterSetNumber++);

          if (parameterSet.getTableNameAttributeIndex() >= 0) {
            // Uses the shorter per-table heading when one was registered for the set, and
            // otherwise the set's render name.
            String renderName = globalToTableSpecificNames.get(parameterSet.getRenderName()) != null ?
                globalToTableSpecificNames.get(parameterSet.getRenderName()) :
                parameterSet.getRenderName();
            writer.write("<li><a href=\"#parameterset" + parameterSet.getSetNumber() + "\">" +
                renderName + "</a></li>");
          }
        }
        // The Columns and Typelist Values links point at fixed anchors that are written after the
        // parameter sets.
        writer.write("<li><a href=\"#columns\">Columns</a></li>");
        if (tableInfo.isTypelistTable()) {
          writer.write("<li><a href=\"#typelistvalues\">Typelist Values</a></li>");
        }
        writer.write("</ul>");

        // A second pass writes one sortable table per set, holding only the rows whose table-name
        // column matches this table.
        for (DatabaseParameterSet parameterSet : dbTableInfoSets) {
          if (parameterSet.getTableNameAttributeIndex() != -1) {
            // The set may have been transformed so determine the relevant column index for the table names.
            int tableNameIndex = parameterSet.getTableNameAttributeIndex();
            String renderName = globalToTableSpecificNames.get(parameterSet.getRenderName()) != null ?
                globalToTableSpecificNames.get(parameterSet.getRenderName()) :
                parameterSet.getRenderName();
            writer.write("<h3><a name=\"parameterset" + parameterSet.getSetNumber() + "\">" +
                renderName + "</h2>");
            DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, renderName);
            DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, parameterSet.getAttributeNames());
            // Sets without widths get an array of nulls, one per attribute, so widths[index] stays
            // in range for rows as wide as the header.
            String[] widths = parameterSet.getWidths();
            if (widths == null) {
              widths = new String[parameterSet.getAttributeNames().length];
            }
            // getAttributeValues selects this table's rows using the index read above.
            for (Object[] attributeValues : parameterSet.getAttributeValues(tableName, tableNameIndex)) {
              TableRenderUtil.printTableRowStart(writer);
              for (int index = 0; index < attributeValues.length; ++index) {
                // When the set returns a link, the cell is written as a link with the target
                // lowercased; otherwise it is plain text.
                String link = parameterSet.getHTMLLink(index, attributeValues[index]);
                if (link == null) {
                  DatabaseHTMLSupport.writeDatabaseCellWithWidth(writer, attributeValues[index], widths[index], false);
                } else {
                  DatabaseHTMLSupport.writeDatabaseCellWithLinkAndWidth(writer, attributeValues[index], link.toLowerCase(),
                          null, widths[index], false, false);
                }
              }
              TableRenderUtil.printTableRowEnd(writer);
            }
            TableRenderUtil.printTableEnd(writer);
            writer.write("<a href=\"#TOP\">top</a>");
          }
        }

        // The Columns section is built from the table's column infos rather than from a parameter
        // set.
        writer.write("<h3><a name=\"columns\">Columns</h2>");
        DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Columns");
        DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[] {"Name",
            "Data Type (Data Model)", "Data Model ADT", "Data Type (DB)", "Extension", "Denorm", "Encrypted", "Referenced Table", "Eff Dated FK"});
        for (DatabaseInfo.ColumnInfo columnInfo : tableInfo.getColumnInfos()) {
          TableRenderUtil.printTableRowStart(writer);
          DatabaseHTMLSupport.writeDatabaseCell(writer, columnInfo.getColumnName());
          DatabaseHTMLSupport.writeDatabaseCell(writer, columnInfo.getDataModelDataType());
          DatabaseHTMLSupport.writeDatabaseCell(writer, columnInfo.getDataModelADT());
          DatabaseHTMLSupport.writeDatabaseCell(writer, columnInfo.getDBDataTypeString());
          DatabaseHTMLSupport.writeDatabaseCell(writer, columnInfo.isExtensionColumn());
          DatabaseHTMLSupport.writeDatabaseCell(writer, columnInfo.isDenormColumn());
          DatabaseHTMLSupport.writeDatabaseCell(writer, columnInfo.isEncryptedColumn());
          // The typelist table is used when the column references no table, so typekey columns
          // also link to their typelist's page.
          String referencedTable = columnInfo.getReferencedTable();
          if (referencedTable == null) {
            referencedTable = columnInfo.getTypelistTable();
          }
          // The link target is the lowercased name plus ".html". Columns with neither reference
          // get an empty cell.
          if (referencedTable != null) {
            DatabaseHTMLSupport.writeDatabaseCellWithLink(writer, referencedTable,
                referencedTable.toLowerCase() + ".html", null);
          } else {
            DatabaseHTMLSupport.writeDatabaseCell(writer, null);
          }
          DatabaseHTMLSupport.writeDatabaseCell(writer, columnInfo.isEffDatedColumn());
          TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
        writer.write("<a href=\"#TOP\">top</a>");

        // Typelist tables also list their typekeys, resolved by table name through the data model.
        if (tableInfo.isTypelistTable()) {
          DBTypeListTable typeListTable =
              DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTableByTableName(tableName);
          ITypeList<? extends TypeKey> typeList = typeListTable.getTypeList();

          // Both branches pass getTypeKeys(true); they differ only in whether the subtype columns
          // are shown.
          if (((ITypeListTypeInternal)typeList).isSubtype()) {
            //noinspection unchecked
            renderTypelistTable(writer, typeList.getTypeKeys(true), true);
          } else {
            //noinspection unchecked
            renderTypelistTable(writer, typeList.getTypeKeys(true), false);
          }
        }

        writer.write("</body></html>");
        writer.flush();
        // Flushing and closing here completes the file before the next table is rendered.
        writer.close();
      } catch (IOException e) {
        // Any write error stops rendering of the remaining tables and propagates as an unchecked
        // exception.
        e.printStackTrace();
        throw new RuntimeException("Error rendering Database Parameters Info", e);
      }
    }
  }

  /**
   * Writes the Typelist Values section, one row per typekey with its ID, code, names, description,
   * priority and retired flag. When includeSubtypes is true, each row also gets the abstract flag,
   * the parent code and the immediate subtype codes.
   */
  private void renderTypelistTable(BufferedWriter writer, List<? extends TypeKey> typeKeys, boolean includeSubtypes) throws IOException {
    writer.write("<h3><a name=\"typelistvalues\">Typelist Values</h2>");
    DatabaseHTMLSupport.writeSortableHTMLTableStart(writer, "Typelist Values");
    // Each header variant must match the cells written per row: 11 columns with subtypes and 8
    // without.
    if (includeSubtypes) {
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"ID", "Code", "Display Name", "Description", "Priority", "Retired", "Abstract", "Parent Code", "Immediate Subtypes", "Unlocalized Name", "Unlocalized Description"});
    } else {
      DatabaseHTMLSupport.writeDatabaseHeaderRow(writer, new String[]{"ID", "Code", "Display Name", "Description", "Priority", "Retired", "Unlocalized Name", "Unlocalized Description"});
    }

    for (TypeKey typeKey : typeKeys) {
      TableRenderUtil.printTableRowStart(writer);
      // The ID comes from the typekey ID resolver rather than from the typekey itself.
      DatabaseHTMLSupport.writeDatabaseCell(writer, DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(typeKey));
      DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.getCode());
      DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.getDisplayName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.getDescription());
      DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.getPriority());
      DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.isRetired());
      if (includeSubtypes) {
        IEntityType subtypeIEntityType = typeKey.getEntityType();

        // The parent code is the supertype's subtype typekey code, or null when the entity type
        // has no supertype.
        String parentCode = Optional.ofNullable(subtypeIEntityType.getSupertype_Entity()).map(s -> s.getSubtypeTypeKey().getCode()).orElse(null);
        // Immediate subtype codes are joined with a comma and no space, for example "a,b". A type
        // with no subtypes gives an empty string.
        String immediateSubtypes = subtypeIEntityType.getImmediateSubtypes().stream().map(s -> s.getSubtypeTypeKey().getCode()).collect(Collectors.joining(","));

        DatabaseHTMLSupport.writeDatabaseCell(writer, subtypeIEntityType.isAbstract());
        DatabaseHTMLSupport.writeDatabaseCell(writer, parentCode);
        DatabaseHTMLSupport.writeDatabaseCell(writer, immediateSubtypes);
      }
      DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.getUnlocalizedName());
      DatabaseHTMLSupport.writeDatabaseCell(writer, typeKey.getUnlocalizedDescription());
      TableRenderUtil.printTableRowEnd(writer);
    }

    TableRenderUtil.printTableEnd(writer);
    writer.write("<a href=\"#TOP\">top</a>");
  }

  /**
   * Builds the index set for materialized or indexed views. Its optional columns depend on which
   * index features the database supports.
   */
  private DatabaseParameterSet generateInfoForIndexesByMaterializedView(DatabaseInfo databaseInfo) {
    // this database parameterset has a different format than the one for
    // indexes by table, so don't try to reuse that one
    List<String> parameterAttributes = new ArrayList<>();
    parameterAttributes.add(VIEW_NAME);
    parameterAttributes.add(INDEX_NAME);
    // Each optional header added here has a matching value added below under the same check, which
    // keeps rows aligned with the header.
    if (databaseInfo.isClusteredIndexesSupported()) {
      parameterAttributes.add(CLUSTERED);
    }
    parameterAttributes.add(UNIQUE);
    if (databaseInfo.isPartitionedIndexesSupported()) {
      parameterAttributes.add(PARTITIONED);
    }
    if (databaseInfo.isReverseIndexesSupported()){
      parameterAttributes.add(REVERSE);
    }
    if (databaseInfo.isFilteredIndexesSupported()){
      parameterAttributes.add(FILTERED);
      parameterAttributes.add(FILTER);
    }
    if (databaseInfo.isExpressionIndexesSupported()){
      parameterAttributes.add(IS_EXPRESSION);
      parameterAttributes.add(EXPRESSION);
    }
    parameterAttributes.add(NUM_KEY_COLUMNS);
    parameterAttributes.add(KEY_COLUMNS);
    parameterAttributes.add(DATASPACE);

    DatabaseParameterSet indexInfoSet = new DatabaseParameterSet(parameterAttributes.toArray(new String[parameterAttributes.size()]));

    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

    DBCatalogSupport.MaterializedViewFunctionalityName functionalityName =
        dbCatalogSupport.getMaterializedViewFunctionalityName();

    // The title follows the catalog's wording, as for the view summary set.
    indexInfoSet.setName(functionalityName == DBCatalogSupport.MaterializedViewFunctionalityName.MATERIALIZED_VIEW ?
        "Indexes by Materialized View" :
        "Indexes by Indexed View");

    indexInfoSet.setTransformThisSet(true);
    for (DatabaseInfo.MaterializedViewInfo mviewInfo : databaseInfo.getMaterializedViewInfos()) {
      for (DatabaseInfo.IndexInfo index : mviewInfo.getIndexes()) {
        List<Object> parameterValues = new ArrayList<>();
        // The first column is the view's persisted table name.
        parameterValues.add(index.getPersistedTableInfo().getPersistedTableSchema().getName());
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
        if (databaseInfo.isFilteredIndexesSupported()) {
          parameterValues.add(Boolean.toString(index.getIndexSchema().isFiltered()));
          parameterValues.add(index.getIndexSchema().getFilter());
        }
        if (databaseInfo.isExpressionIndexesSupported()){
          parameterValues.add(Boolean.toString(index.getIndexSchema().isExpression()));
          parameterValues.add(index.getIndexSchema().getExpression());
        }
        // The key column count is the length of the index's key column array.
        parameterValues.add(index.getIndexSchema().getKeyColumns().length);
        parameterValues.add(index.getKeyColumnNamesDisplayString());
        parameterValues.add(index.getDataspace());

        indexInfoSet.add(parameterValues.toArray(new Object[parameterValues.size()]));
      }
    }

    return indexInfoSet;
  }

  /**
   * Builds the "Indexes by Table" set, one row per index of every table, and records its per-table
   * heading in globalToTableSpecificNames. The caller must therefore pass the same map it renders
   * with. Columns for clustered, partitioned, reverse, filtered and expression indexes appear only
   * when the database supports them. Partitioning detail columns come from the first partitioned
   * index found.
   */
  private DatabaseParameterSet generateInfoForIndexesByTable(DatabaseInfo databaseInfo, Map<String, String> globalToTableSpecificNames) {
    List<String> parameterAttributes = new ArrayList<>();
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
    if (databaseInfo.isFilteredIndexesSupported()) {
      parameterAttributes.add(FILTERED);
      parameterAttributes.add(FILTER);
    }
    if (databaseInfo.isExpressionIndexesSupported()) {
      parameterAttributes.add(IS_EXPRESSION);
      parameterAttributes.add(EXPRESSION);
    }
    parameterAttributes.add(EXTENSION);
    parameterAttributes.add(COMPRESSION);
    parameterAttributes.add(DATASPACE);
    parameterAttributes.add(EXPECTED_TO_BE_COVERING);
    parameterAttributes.add(NUM_KEY_COLUMNS);
    parameterAttributes.add(KEY_COLUMNS);
    parameterAttributes.add(DESCRIPTION);

    // this table might not have a partitioning NVP (or very few, or too many) vs. some other table(s)
    // perhaps all or at least some TableInfos have this info -- just find the first nonempty set
    DatabaseInfo.TableInfo[] tableInfos = databaseInfo.getTableInfos();
    // Number of partitioning columns. Rows of indexes with fewer details, or none, are padded up
    // to this count.
    int countOfPartitioningNames = 0;
    boolean foundPartitionedIndex = false;
    // Scans tables and their indexes until it reaches the first index with non-empty partitioning
    // details; that index alone supplies the column names.
    for (DatabaseInfo.TableInfo tableInfo : tableInfos) {
      for (DatabaseInfo.IndexInfo index : tableInfo.getIndexes()) {
        Map<String, Object> partitioningDetails = index.getIndexSchema().getPartitioningDetails();
        if (partitioningDetails != null && !partitioningDetails.isEmpty()) {
          for (String name : partitioningDetails.keySet()) {
            parameterAttributes.add(name);
            countOfPartitioningNames++;
          }
          foundPartitionedIndex = true;
          // Leaves the inner loop, and the flag below then leaves the outer one, so only one index
          // contributes names.
          break;
        }
      }

      if (foundPartitionedIndex) {
        break;
      }
    }

    DatabaseParameterSet indexInfoSet = new DatabaseParameterSet(parameterAttributes.toArray(new String[parameterAttributes.size()]));
    indexInfoSet.setName(INDEXES_BY_TABLE);
    globalToTableSpecificNames.put(INDEXES_BY_TABLE, INDEXES);
    indexInfoSet.mapAttributeToTableName(0);
    indexInfoSet.setTableNameAttributeIndex(0);

    for (DatabaseInfo.TableInfo tableInfo : databaseInfo.getTableInfos()) {
      for (DatabaseInfo.IndexInfo index : tableInfo.getIndexes()) {
        List<Object> parameterValues = new ArrayList<>();
        // The table name comes from the index's persisted table schema.
        parameterValues.add(index.getPersistedTableInfo().getPersistedTableSchema().getName());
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
        if (databaseInfo.isFilteredIndexesSupported()) {
          parameterValues.add(Boolean.toString(index.getIndexSchema().isFiltered()));
          parameterValues.add(index.getIndexSchema().getFilter());
        }
        if (databaseInfo.isExpressionIndexesSupported()) {
          parameterValues.add(Boolean.toString(index.getIndexSchema().isExpression()));
          parameterValues.add(index.getIndexSchema().getExpression());
        }
        // These values follow the order of the fixed headers: extension, compression, data space,
        // expected covering, key column count, key columns and description.
        parameterValues.add(Boolean.toString(index.isExtensionIndex()));
        parameterValues.add(index.getIndexSchema().getCompression());
        parameterValues.add(index.getIndexSchema().getDataspace());
        parameterValues.add(Boolean.toString(index.isExpectedToBeConveringIndex()));
        parameterValues.add(index.getIndexSchema().getKeyColumns().length);
        parameterValues.add(index.getKeyColumnNamesDisplayString());
        parameterValues.add(index.getIndexDescription());

        // this index might not have a full set of partitioning NVPs (or very few, or too many) vs. some other index(es)
        Map<String, Object> partitioningDetails = index.getIndexSchema().getPartitioningDetails();
        // An index with details adds each value, showing null as empty text, and is then padded.
        // With 3 partitioning names, an index with 2 details gets 2 values and 1 empty cell.
        if (partitioningDetails != null && !partitioningDetails.isEmpty()) {
          for (Map.Entry<String, Object> entry : partitioningDetails.entrySet()) {
            Object value = entry.getValue();
            parameterValues.add(value == null ? "" : value);
          }

          // When diff is zero or negative, nothing is padded.
          int diff = countOfPartitioningNames - partitioningDetails.keySet().size();
          if (diff > 0) {
            for (int ctr = 0; ctr < diff; ctr++) {
              parameterValues.add("");
            }
          }
        }
        else {
          // An index without details gets one empty cell per partitioning column.
          for (int i = 0; i < countOfPartitioningNames; i++) {
            parameterValues.add("");
          }
        }

        indexInfoSet.add(parameterValues.toArray(new Object[parameterValues.size()]));
      }
    }

    return indexInfoSet;
  }

  /**
   * Lists spatial indexes, one row per index, for tables that report having them.
   */
  private DatabaseParameterSet generateInfoForSpatialIndexesByTable(DatabaseInfo databaseInfo) {
    DatabaseParameterSet indexInfoSet = new DatabaseParameterSet(TABLE_NAME, COLUMN_NAME, INDEX_NAME, SPATIAL_INDEX_PARAMETERS);
    indexInfoSet.setName(SPATIAL_INDEXES);
    for (DatabaseInfo.TableInfo tableInfo : databaseInfo.getTableInfos()) {
      if (tableInfo.hasSpatialIndex()) {
        for (DatabaseInfo.IndexInfo index : tableInfo.getSpatialIndexes()) {
          // The column name is the first key column, so each spatial index needs at least one key
          // column or the array access throws.
          indexInfoSet.add(index.getPersistedTableInfo().getPersistedTableSchema().getName(),
              index.getIndexSchema().getKeyColumns()[0].getName(),
              index.getIndexSchema().getName(),
              index.getSpatialIndexParameters());
        }
      }
    }
    return indexInfoSet;
  }

  /**
   * Builds the per-table column statistics set, one row per DatabaseRow returned by
   * getDatabaseRows. Min and max row lengths are added only when the catalog can calculate row
   * sizes.
   */
  private DatabaseParameterSet getNumberOfColumnsAndRowLengths(DatabaseInfo databaseInfo) {
    DatabaseParameterSet dbTableRowsInfoSet;
    // The two branches differ only in the two length columns and in the set name.
    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsCalculateDatabaseRowSize()) {
      dbTableRowsInfoSet = new DatabaseParameterSet(TABLE_NAME, SUBTYPE, NUM_COLUMNS, NUM_NULLABLE_COLUMNS,
          NUM_EXTENSION_COLUMNS, NUM_SUPPORTS_LINGUISTIC_SEARCH_COLUMNS,
          NUM_DENORM_SEARCH_COLUMNS, NUM_FK_COLUMNS, NUM_TYPEKEY_COLUMNS, NUM_EFF_DATED_FK_COLUMNS, MIN_LENGTH, MAX_LENGTH);
      dbTableRowsInfoSet.setName(NUM_COLUMNS_AND_MAX_ROW_LENGTHS);
      DatabaseRow[] databaseRows = databaseInfo.getDatabaseRows(null);
      for (DatabaseRow databaseRow: databaseRows) {
        dbTableRowsInfoSet.add(databaseRow.getTableName().toLowerCase(),
            databaseRow.getSubType(),
            databaseRow.getNumColumns(),
            databaseRow.getNumNullableColumns(),
            databaseRow.getNumExtensionColumns(),
            databaseRow.getNumSupportsLinguisticSearchColumns(),
            databaseRow.getNumDenormSearchColumns(),
            databaseRow.getNumFKColumns(),
            databaseRow.getNumTypeKeyColumns(),
            databaseRow.getNumEffDatedFKColumns(),
            databaseRow.getMinLength(),
            databaseRow.getMaxLength());
      }
    } else {
      dbTableRowsInfoSet = new DatabaseParameterSet(TABLE_NAME, SUBTYPE, NUM_COLUMNS, NUM_NULLABLE_COLUMNS,
          NUM_EXTENSION_COLUMNS, NUM_SUPPORTS_LINGUISTIC_SEARCH_COLUMNS,
          NUM_DENORM_SEARCH_COLUMNS, NUM_FK_COLUMNS, NUM_TYPEKEY_COLUMNS, NUM_EFF_DATED_FK_COLUMNS);
      dbTableRowsInfoSet.setName(NUM_COLUMNS);
      DatabaseRow[] databaseRows = databaseInfo.getDatabaseRows(null);
      for (DatabaseRow databaseRow: databaseRows) {
        dbTableRowsInfoSet.add(databaseRow.getTableName().toLowerCase(),
            databaseRow.getSubType(),
            databaseRow.getNumColumns(),
            databaseRow.getNumNullableColumns(),
            databaseRow.getNumExtensionColumns(),
            databaseRow.getNumSupportsLinguisticSearchColumns(),
            databaseRow.getNumDenormSearchColumns(),
            databaseRow.getNumFKColumns(),
            databaseRow.getNumTypeKeyColumns(),
            databaseRow.getNumEffDatedFKColumns());
      }
    }
    // Applied after either branch, so both variants appear on per-table pages, keyed on the
    // lowercased table name in column 0.
    dbTableRowsInfoSet.mapAttributeToTableName(0);
    dbTableRowsInfoSet.setTableNameAttributeIndex(0);
    return dbTableRowsInfoSet;
  }
}

/*
 * Builds the tabular DatabaseParameterSet reports behind the database parameters and storage
 * downloads, and leaves the database-specific sets to subclasses through the two abstract core
 * methods. A download gathers the sets: the core sets first, then a version set appended last. It
 * passes them to DatabaseHTMLSupport, which renders them into a fixed directory under the webapp
 * temp directory, and then zips that directory. The matching delete method removes both the
 * directory and the zip, using the directory path that the download stored in a field. Shared
 * helpers read configuration, connection metadata and pool settings into name/value sets, masking
 * or skipping passwords. Query-backed sets run through a lazily created instrumentation context,
 * whose recorded queries feed the two query report sets.
 */
package com.elnovio.pl.system.database.parameters;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableGroup;
import com.elnovio.pl.system.database.TableGroups;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.connection.DBCPConnectionPool;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationQuery;
import com.elnovio.pl.system.database.dbstatistics.DatabaseStatisticsConfig;
import com.elnovio.pl.system.database.dbstatistics.HistogramStatisticsConfig;
import com.elnovio.pl.system.database.dbstatistics.IndexStatisticsConfig;
import com.elnovio.pl.system.database.dbstatistics.TableStatisticsConfig;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.schema.UpgraderConfiguration;
import com.elnovio.pl.system.database.schema.VersionTriggerConfiguration;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.Database;
import com.elnovio.pl.system.server.config.DbConfigType;
import com.elnovio.pl.system.server.config.Param;
import com.elnovio.pl.system.server.config.Tablespacemapping;
import com.elnovio.pl.system.server.config.Upgrade;
import com.elnovio.pl.system.server.config.Versiontriggers;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import gw.api.database.DatabaseParameterSet;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.JdbcType;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Common utility routines used by sub-classes of this abstract
 * class to construct database parameter sets for different database systems.
 **/
public abstract class AbstractDatabaseParametersSupport implements DatabaseParametersSupport {

  /**
   * The directory that the database parameters are written to.
   */
  String _dbParmsDir = null;

  /**
   * The directory that the database storage information is written to.
   */
  String _dbInfoDir = null;

  /**
   * The DBSupport object
   */
  DBSupport _dbSupport;
  
  
  /**
   * Row labels for the statistics settings set; the per-table, per-index and per-histogram labels
   * are appended to bracketed descriptors, e.g. "[T].Degree".
   */
  private static final String DEFAULT_DEGREE                 = "Default Degree";
  private static final String DEFAULT_NUM_HISTOGRAM_BUCKETS  = "Default Num Histogram Buckets";
  private static final String DEFAULT_SAMPLING_PERCENTAGE    = "Default Sampling Percentage";
  private static final String DEGREE                         = "Degree";
  private static final String SAMPLING_PERCENTAGE            = "Sampling Percentage";
  private static final String NUM_HISTOGRAM_BUCKETS          = "Num Histogram Buckets";
  
  
  /**
   * Labels for the upgrader configuration rows, which are appended after the upgrade element rows
   * whether or not that element is present.
   */
  private static final String DEFAULT_DEGREE_OF_PARALLELSIM_FOR_INSERT_SELECTS =
    "Default Degree of Parallelsim for Insert Selects";
  private static final String CUSTOM_STATEMENT_DBMS_DUMP_THREASHOLD =
    "Custom Statement DBMS Dump Threashold";
  private static final String VERSION_TRIGGER_DBMS_DUMP_THREASHOLD =
    "Version Trigger DBMS Dump Threashold";
  private static final String VERSION_TRIGGER_CONFIGURATION =
    "Version Trigger Configuration";

  /**
   * Row labels and isolation level names used when describing a pooled JDBC connection; unlike the
   * instance fields below, these are not localized.
   */
  private static final String CONNECTION_WAS_NULL_FROM_CONNECTION_POOL =
    "Connection was null from connection pool";
  private static final String AUTOCOMMIT_ON = "Autocommit on";
  private static final String NONE = "None";
  private static final String READ_COMMITTED = "Read Committed";
  private static final String READ_UNCOMMITTED = "Read Uncommitted";
  private static final String REPEATABLE_READ = "Repeatable Read";
  private static final String SERIALIZABLE = "Serializable";
  private static final String UNDEFINED_ = "Undefined ";
  private static final String TRANSACTION_ISOLATION_LEVEL = "Transaction isolation level";
  private static final String READ_ONLY = "Read Only";
  private static final String SQLEXCEPTION_CAUGHT_REFERENCING_CONNECTION_FROM_POOL =
    "SQLException caught referencing connection from pool";

  /**
   * Label of the first connection pool row, which is written for every pool type.
   */
  private static final String EXTERNALLY_MANAGED =
    "Externally managed";
  
  /**
   * Column headings and set titles are localized once per instance, at construction, because these
   * are final instance fields rather than static constants.
   */
  private final String SETTING =
    PLDisplayKeys.Java_DatabaseParameters_Setting.localize();
     
  private final String ELEMENT =
    PLDisplayKeys.Java_DatabaseParameters_Element.localize();
  
  private final String ATTRIBUTE =
    PLDisplayKeys.Java_DatabaseParameters_Attribute.localize();
  
  private final String ATTRIBUTE_VALUE =
    PLDisplayKeys.Java_DatabaseParameters_AttributeValue.localize();
  
  private final String ELNOVIO_DATABASE_CONFIG =
    PLDisplayKeys.Java_DatabaseParameters_ElnovioDatabaseConfig.localize();
  
  private final String DATABASE_CONNECTION_POOL_SETTINGS =
    PLDisplayKeys.Java_DatabaseParameters_DatabaseConnectionPoolSettings.localize();
  
  private final String DATABASE_CONFIG_TABLESPACE_MAPPINGS =
    PLDisplayKeys.Java_DatabaseParameters_DatabaseTablespaceMappings.localize();
  
  private final String DATABASE_CONNECTION_PROPERTIES =
    PLDisplayKeys.Java_DatabaseParameters_DatabaseConnectionProperties.localize();
  
  private final String PARAM_NAME
    = PLDisplayKeys.Java_DatabaseParameters_ParamName.localize();
  
  private final String PARAM_VALUE =
    PLDisplayKeys.Java_DatabaseParameters_ParamValue.localize();
  
  private final String VERSION_PROPERTIES =
    PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_VersionProperties.localize();
  
  private final String VERSION_KEY
    = PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_Key.localize();
  
  private final String VERSION_VALUE =
    PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_Value.localize();

  private final String QUERIES_EXECUTED_TO_BUILD_DOWNLOAD =
    PLDisplayKeys.Java_DatabaseParameters_QueriesExecutedToBuildDownload.localize();
  private final String SUMMARY_OF_QUERIES_EXECUTED_TO_BUILD_DOWNLOAD =
    PLDisplayKeys.Java_DatabaseParameters_SummaryOfQueriesExecutedToBuildDownload.localize();

  /**
   * NAME is a fixed string while VALUE is localized; subclasses can use either as a column
   * heading.
   */
  protected final String NAME = "name";
  protected final String VALUE = PLDisplayKeys.Java_DatabaseParameters_Value.localize();
  
  
  /**
   * Instrumentation context that runs and records the report queries; getContext creates it
   * lazily, and createContext replaces it.
   */
  private InstrumentationContextBase _context;
  

  /**
   * Constructor.
   */
  protected AbstractDatabaseParametersSupport() {
    // Resolved once here and used later for JDBC URL rewriting and password masking in the pool
    // and config sets, so the database dependencies must already be available when a subclass is
    // constructed.
    _dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
  }
  


  /**
   {@inheritDoc}
   **/
  public boolean supportsDatabaseParameters() {
    return true;
  }

  /**
   {@inheritDoc}
   **/
  public File downloadDatabaseParametersInfo() {

    // The sets are gathered before any file work, so a failure while querying leaves _dbParmsDir
    // unchanged.
    final DatabaseParameterSet[] parms = getDatabaseParameterSets();

    // Create the directory to write the info to
    _dbParmsDir = ServletProperties.getWebappContextTempDir().getAbsolutePath()
      + File.separator + "DatabaseParametersInfo";

    // Create a report title to put on the web pages
    final String reportTitle = "Database Parameters Report";

    // Render the info
    DatabaseHTMLSupport.renderDatabaseInfo(parms, _dbParmsDir, getReportTitlePrefix() + reportTitle, true);

    // Zip the info
    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    // The zip name is fixed and is rebuilt identically in deleteDatabaseParametersInfo, so the two
    // must change together.
    String zipFilePath = tempDir + File.separator + "DatabaseParametersInfo.zip";
    ZipUtil.zipDirectory(_dbParmsDir, zipFilePath, true);

    // Return the zip file just created so it can be downloaded
    return new File(zipFilePath);
  }

  /**
   {@inheritDoc}
   **/
  public File downloadDatabaseStorageInfo(DatabaseStorageHelper databaseStorageHelper) {

    // Storage sets come from the subclass plus the version set; an empty array returns null
    // without touching _dbInfoDir or creating any files.
    final DatabaseParameterSet[] parms = getDatabaseStorageSets(databaseStorageHelper);

    if (parms.length == 0) {
      return null;
    }
    
    // Create the directory to write the info to
    _dbInfoDir = ServletProperties.getWebappContextTempDir().getAbsolutePath()
                 + File.separator + "DatabaseStorageInfo";

    // Create a report title to put on the web pages
    final String reportTitle = "Database Storage Information Report";

    // Render the info
    DatabaseHTMLSupport.renderDatabaseInfoIntoSeparatePages(parms, _dbInfoDir, getReportTitlePrefix() + reportTitle);

    // Zip the info
    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    // Same fixed-name pairing as the parameters zip, matched in deleteDatabaseStorageInfo.
    String zipFilePath = tempDir + File.separator + "DatabaseStorageInfo.zip";
    ZipUtil.zipDirectory(_dbInfoDir, zipFilePath, true);

    // Return the zip file just created so it can be downloaded
    return new File(zipFilePath);
  }

  /**
   {@inheritDoc}
   **/
  public void deleteDatabaseParametersInfo() {
    // _dbParmsDir is set only by downloadDatabaseParametersInfo, so calling this before any
    // download does nothing; the field is not cleared afterwards.
    if (_dbParmsDir == null) {
      return;
    }

    String tempDir;
    String zipFilePath;

    // Removes the rendered pages first, then the zip at its rebuilt path; File.delete returns
    // false rather than throwing when the zip is already gone, and that result is ignored.
    FileUtil.deleteDirectoryRecursively(_dbParmsDir);
    tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    zipFilePath = tempDir + File.separator + "DatabaseParametersInfo.zip";

    File zippedFile = new File(zipFilePath);
    zippedFile.delete();
  }

  /**
   {@inheritDoc}
   **/
  public void deleteDatabaseStorageInfo() {
    // Same pattern as deleteDatabaseParametersInfo, driven by the _dbInfoDir path that
    // downloadDatabaseStorageInfo records.
    if (_dbInfoDir == null) {
      return;
    }

    String tempDir;
    String zipFilePath;

    FileUtil.deleteDirectoryRecursively(_dbInfoDir);
    tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    zipFilePath = tempDir + File.separator + "DatabaseStorageInfo.zip";

    File zippedFile = new File(zipFilePath);
    zippedFile.delete();

  }

  /**
   * Get the database type information (Database, Driver, etc).
   *
   * @return Database type information.
   */
  public DatabaseParameterSet getDatabaseTypeInfoSet() {

    // return the information
    final String[] typeCols = {
        PLDisplayKeys.Java_DatabaseParameters_DatabaseAndDriver_DatabaseType.localize(),
        PLDisplayKeys.Java_DatabaseParameters_DatabaseAndDriver_DatabaseProductName.localize(),
        PLDisplayKeys.Java_DatabaseParameters_DatabaseAndDriver_DatabaseVersion.localize(),
        PLDisplayKeys.Java_DatabaseParameters_DatabaseAndDriver_JDBCDriverName.localize(),
        PLDisplayKeys.Java_DatabaseParameters_DatabaseAndDriver_JDBCDriverVersion.localize()
    };

    // The set holds a single row of five columns: the configured dbtype, followed by four values
    // reported through the connection handler.
    final DatabaseParameterSet set = new DatabaseParameterSet(typeCols);
    set.setName(PLDisplayKeys.Java_DatabaseParameters_DatabaseAndDriver.localize());

    final String[] typeinfo = new String[5];

    Database dbconfig = ServerDependencies.getSystemConfiguration().getDatabase();
    DbConfigType dbtype = dbconfig.getDbtype();

    // Taken from the configuration file rather than the live connection, so it shows what was
    // configured.
    typeinfo[0] = dbtype.toString();

    // The reserve, get, close and release sequence borrows a read-only connection just for the
    // metadata call; the returned array is read only after the connection has been released.
    ConnectionHandlerFactory.reserveForReadOnly();
    ConnectionHandler connHandler = ConnectionHandlerFactory.getActiveConnection();

    String values[] = connHandler.getDbTypeInfo();

    connHandler.closeReadOnlyConnection();
    ConnectionHandlerFactory.release();
    
    // The first four returned entries are used in order to fill the product name, product version,
    // driver name and driver version columns, so the array must hold at least four entries.
    typeinfo[1] = values[0];
    typeinfo[2] = values[1];
    typeinfo[3] = values[2];
    typeinfo[4] = values[3];

    set.add(typeinfo);

    return set;
  }

  /**
   * Get the elnovio database config information in the config xml file.
   *
   * @return Information on the Elnovio Database configuration
   */
  public DatabaseParameterSet getDatabaseConfig() {
    // Rows are (element, attribute, value) triples mirroring the database element of the system
    // configuration; String values such as collation or env are added as they are, even when null.
    final DatabaseParameterSet set = new DatabaseParameterSet(
        new String[]{ELEMENT, ATTRIBUTE, ATTRIBUTE_VALUE});
    set.setName(ELNOVIO_DATABASE_CONFIG);

    Database config = ServerDependencies.getSystemConfiguration().getDatabase();

    set.add(new String[]{"<database>", "addforeignkeys", Boolean.toString(config.isAddforeignkeys())});
    set.add(new String[]{"<database>", "automaticallycreatetablespaces",
      Boolean.toString(config.isAutomaticallycreatetablespaces())});
    set.add(new String[]{"<database>", "autoupgrade", Boolean.toString(config.isAutoupgrade())});
    set.add(new String[]{"<database>", "collation", config.getCollation()});
    set.add(new String[]{"<database>", "unicodecolumns", Boolean.toString(config.isUnicodecolumns())});
    set.add(new String[]{"<database>", "checker", Boolean.toString(config.isChecker())});
    set.add(new String[]{"<database>", "dbtype", config.getDbtype().toString()});
    set.add(new String[]{"<database>", "driver", config.getDriver()});
    set.add(new String[]{"<database>", "env", config.getEnv()});
    set.add(new String[]{"<database>", "passwordFile", config.getPasswordFile()});
    set.add(new String[]{"<database>", "printcommands", Boolean.toString(config.isPrintcommands())});
    set.add(new String[]{"<database>", "verifyschema", Boolean.toString(config.isVerifyschema())});

    // Each param keeps its original name in the row; names containing "password" in any case are
    // dropped, and values of jdbcUrl-like params are rewritten and masked by stripPasswordFromUrl.
    String name, value;
    for (final Object o : config.getParams()) {
      final Param param = (Param) o;
      value = stripPasswordFromUrl(param);
      // Do not store the passwords
      name = param.getName().toLowerCase();

      // If it is not a password param name, save it as an attribute value
      if (!name.contains("password")) {
        // Param rows use the nested "<database>.<param>" element label, so they stand apart from
        // the direct attributes above.
        set.add(new String[]{"<database>.<param>", param.getName(), value});
      }
    }
    return set;

  }

  /**
   * Gets information on the database configuration for the server.
   *
   * @return Database parameters.
   */
  public DatabaseParameterSet[] getDatabaseParameterSets() {

    // The subclass list must be mutable because the version set is appended to it, which places it
    // last in the download.
    final List<DatabaseParameterSet> param = getDatabaseParameterSetsCore();
    param.add(getVersionInfoSet());

    return param.toArray(new DatabaseParameterSet[param.size()]);
  }

  /**
   * Subclass hook returning the database-specific sets; getDatabaseParameterSets appends the
   * version set to the list it returns.
   */
  protected abstract List<DatabaseParameterSet> getDatabaseParameterSetsCore();


  /**
   {@inheritDoc}
   **/
  public DatabaseParameterSet getVersionInfoSet() {
    // Get the version information
    final Object[] versionKeys = Version.getPropertyKeys();

    // Set up the version information
    final DatabaseParameterSet versionInfoSet = new DatabaseParameterSet(
        new String[]{VERSION_KEY, VERSION_VALUE});

    versionInfoSet.setName(VERSION_PROPERTIES);

    // Reads the stored schema version from the database on every call, so this needs a working
    // database; both schema versions are inserted ahead of the build version properties.
    SchemaVersion schemaVersion = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());
    // Insert the application schema version
    versionInfoSet.add(new Object[]{"Application Schema Version", schemaVersion.getDatamodelVersion().toString()});

    // Insert the platform schema version
    versionInfoSet.add(new Object[]{"Platform Schema Version", schemaVersion.getPlatformDatamodelVersion().toString()});

    // Translate each version property key and value into a row of information
    String                key;
    String                value;

    // One row per Version property key; keys and values are cast to String, so every key from
    // getPropertyKeys must be a String.
    for (Object versionKey : versionKeys) {
      key = (String) versionKey;
      value = (String) Version.getPropertyValue(key);

      versionInfoSet.add(new Object[]{key, value});
    }

    return versionInfoSet;
  }

  /**
   {@inheritDoc}
   **/
  public DatabaseParameterSet[] getDatabaseStorageSets(DatabaseStorageHelper storageHelper) {
    // Same mutable-list rule as getDatabaseParameterSets, with the version set appended last.
    final List<DatabaseParameterSet> storageSets = getDatabaseStorageSetsCore(storageHelper);
    storageSets.add(getVersionInfoSet());  // Add the version info set to be downloaded with the storage info
    return storageSets.toArray(new DatabaseParameterSet[storageSets.size()]);
  }

  /**
   * Subclass hook for storage sets, called with the helper passed to downloadDatabaseStorageInfo.
   */
  protected abstract List<DatabaseParameterSet> getDatabaseStorageSetsCore(DatabaseStorageHelper storageHelper);

  /**
   {@inheritDoc}
   **/
  public boolean supportsSpecifyingTablesAndModeForIndexPhysicalStats() {
    // These capability answers are fixed here, and a subclass can override them.
    return false;
  }

  /**
   {@inheritDoc}
   **/
  public boolean supportsEstimatingCompressionSettings() {
    return true;
  }

  /**
   {@inheritDoc}
   **/
  public boolean supportsSpecifyingCompressionSamplingPercentage() {
    return false;
  }

  /**
   {@inheritDoc}
   **/
  public DatabaseParameterSet[] getTransformedSetArrayToRender(final DatabaseParameterSet set) {
    // Splits a set into sub-sets, one for each run of consecutive rows that share the same
    // first-column value. Each sub-set is named by that value and copies the original headings,
    // key columns, row label and widths. Rows are not sorted first: first-column values A, A, B, A
    // give three sets named A, B and A, holding two, one and one rows.
    List<DatabaseParameterSet> databaseSets = new ArrayList<DatabaseParameterSet>();
    DatabaseParameterSet curSet;
    Object[][] attributeValues = set.getAttributeValues();

    // A set not marked for transforming, or one with no rows, comes back unchanged as a
    // one-element array.
    if (!set.shouldTransformThisSet()  ||  attributeValues.length == 0) {
      databaseSets.add(set);  // add the original set (no transform to be done)
      return databaseSets.toArray(new DatabaseParameterSet[databaseSets.size()]);
    }

    curSet = new DatabaseParameterSet(set.getAttributeNames(), set.getKeyColumns(), set.getRowItemLabel());
    databaseSets.add(curSet);
    curSet.setWidths(set.getWidths());
    // The first row's value names the first sub-set, so the loop's first iteration matches it and
    // adds the row without starting a new set; the first column must hold Strings.
    String curName = (String) attributeValues[0][0];
    curSet.setName(curName);

    // Now add them to sub sets based on the first part of the name
    for (Object[] attr : attributeValues) {
      // A change in the first-column value closes the current sub-set and starts a new one with
      // the same structure.
      if (!curName.equals(attr[0])) {
        curSet = new DatabaseParameterSet(set.getAttributeNames(), set.getKeyColumns(), set.getRowItemLabel());
        databaseSets.add(curSet);
        curSet.setWidths(set.getWidths());
        curName = (String) attr[0];
        curSet.setName(curName);
      }

      // Add it to the current sub set
      curSet.add(attr);
    }

    // And return the new sub sets
    return databaseSets.toArray(new DatabaseParameterSet[databaseSets.size()]);
  }
  
  
  /**
   {@inheritDoc}
   **/
  public DatabaseParameterSet getDatabaseConfigUpgradeSettings() {      
    // Two-column (attribute, value) set describing the upgrade settings.
    final String[] typeCols = {ATTRIBUTE, ATTRIBUTE_VALUE};
    final DatabaseParameterSet set = new DatabaseParameterSet(typeCols);
    set.setName(PLDisplayKeys.Java_DatabaseParameters_ElnovioDatabaseUpgradeConfiguration.localize());
                 
    // The Upgrade entries in the database tag is optional
    Upgrade upgrade = ServerDependencies.getSystemConfiguration().getDatabase().getUpgrade();
    // With an upgrade element present, each row label carries the full element path and each value
    // comes from the config; an absent versiontriggers element is shown as "600".
    if (upgrade != null) {
      set.add(new String[]{"<database>.<upgrade>.allowUnloggedOperations", Boolean.toString(upgrade.isAllowUnloggedOperations())});
      set.add(new String[]{"<database>.<upgrade>.collectstorageinstrumentation", Boolean.toString(upgrade.isCollectstorageinstrumentation())});
      final Integer encryptionCommitSize = upgrade.getEncryptioncommitsize();
      // Integer.toString runs only on a non-null size, so a missing encryptioncommitsize gives a
      // null cell rather than an exception.
      set.add(new String[]{"<database>.<upgrade>.encryptioncommitsize",  (encryptionCommitSize != null) ? Integer.toString(encryptionCommitSize) : null});
      set.add(new String[]{"<database>.<upgrade>.createIndexInParallel",  upgrade.getCreateIndexInParallel()});
      set.add(new String[]{"<database>.<upgrade>.oracleMarkColumnsUnused",  Boolean.toString(upgrade.isOracleMarkColumnsUnused())});
      set.add(new String[]{"<database>.<upgrade>.sqlserverCreateIndexSortInTempDB",  Boolean.toString(upgrade.isSqlServerCreateIndexSortInTempDB())});
      set.add(new String[]{"<database>.<upgrade>.customstatementDbmsperfinfothreshold", Integer.toString(upgrade.getCustomstatementDbmsperfinfothreshold())});
      final Versiontriggers versiontriggers = upgrade.getVersiontriggers();
      set.add(new String[]{"<database><upgrade><versiontriggers>.dbmsperfinfothreshold",
                           versiontriggers != null ? Integer.toString(versiontriggers.getDbmsperfinfothreshold()) : "600"});
    } else {
      // Without the element, bare attribute names are listed with fixed values, except
      // encryptioncommitsize, which comes from the database's default.
      set.add(new String[]{"allowUnloggedOperations", "true"});
      set.add(new String[]{"collectstorageinstrumentation", "false"});
      set.add(new String[]{"createIndexInParallel", null });
      final int encryptionCommitSize = DatabaseDependencies.getDatabase().getDefaultEncryptionCommitSize();
      set.add(new String[]{"encryptioncommitsize",  Integer.toString(encryptionCommitSize)});
      set.add(new String[]{"oracleMarkColumnsUnused",  "true"});
      set.add(new String[]{"sqlserverCreateIndexSortInTempDB",  "false"});
      set.add(new String[]{"customstatementDbmsperfinfothreshold",  "600"});
      set.add(new String[]{"<database><upgrade><versiontriggers>.dbmsperfinfothreshold", "600"});
    }

    // The upgrader configuration rows are appended in both cases, followed by one row per version
    // trigger configuration in its toString form, so the row count grows with the number of
    // configurations.
    UpgraderConfiguration upgradeConfig = DatabaseDependencies.getDatabase().getUpgraderConfiguration();
    set.add(new String[]{DEFAULT_DEGREE_OF_PARALLELSIM_FOR_INSERT_SELECTS, Integer.toString(upgradeConfig.getDefaultDegreeOfParallelismForInsertSelects())});
    set.add(new String[]{VERSION_TRIGGER_DBMS_DUMP_THREASHOLD, Integer.toString(upgradeConfig.getVersionTriggerDBMSDumpThreshold())});
    set.add(new String[]{CUSTOM_STATEMENT_DBMS_DUMP_THREASHOLD, Integer.toString(upgradeConfig.getUpgradePhaseDBMSDumpThreshold())});

    for (VersionTriggerConfiguration vtConfig : upgradeConfig.getVersionTriggerConfigurations()) {
      set.add(new String[]{VERSION_TRIGGER_CONFIGURATION, vtConfig.toString()});
    }
    return set;
  }

  /**
   * Gets the elnovio database statistics configuration information
   * from the config xml file.
   *
   * @return Information on the Elnovio Database Statistics configuration
   */
  public DatabaseParameterSet getDatabaseConfigDatabaseStatistics() {
    final String[] typeCols = {ATTRIBUTE, ATTRIBUTE_VALUE};
    final DatabaseParameterSet set = new DatabaseParameterSet(typeCols);
    set.setName(PLDisplayKeys.Java_DatabaseParameters_ElnovioDatabaseConfigStatisticsSettings.localize());
    // Row labels encode scope. A default row has a bare label; a table row uses "[table].label",
    // an index row "[table].[col1, col2].label", and a histogram row "[table].[Histogram:
    // name].label". For example, table T with an index on A and B gives "[T].[A, B].Degree".
    final com.elnovio.pl.system.database.Database database = DatabaseDependencies.getDatabase();

    // Get the default number of histogram buckets to use (in case its needed)
    final int defaultNumHistogramBuckets = database.getDBStatisticsSupport().getDefaultNumberOfHistogramBuckets();

    // Create a configuration using the settings in the configuration file
    DatabaseStatisticsConfig config = database.getDatabaseStatisticsConfig(defaultNumHistogramBuckets);

    // The three default rows always come first, followed by the table rows in the order the config
    // collection returns them.
    set.add(new String[]{DEFAULT_DEGREE, Integer.toString(config.getDegree())});
    set.add(new String[]{DEFAULT_NUM_HISTOGRAM_BUCKETS, Integer.toString(config.getDefaultNumHistogramBuckets())});
    set.add(new String[]{DEFAULT_SAMPLING_PERCENTAGE, Integer.toString(config.getSamplingPercentage())});

    Collection<TableStatisticsConfig> tableStatisticsConfigs = config.getTableStatisticsConfigs();

    // For each table, its own two rows come first, then its index rows, then its histogram rows.
    for (TableStatisticsConfig tableStatisticsConfig : tableStatisticsConfigs) {
      String tableName = tableStatisticsConfig.getName();

      // Add the table specific information
      set.add(new String[]{"[" + tableName + "]." + DEGREE, Integer.toString(tableStatisticsConfig.getDegree())});
      set.add(new String[]{"[" + tableName + "]." + SAMPLING_PERCENTAGE,
        Integer.toString(tableStatisticsConfig.getSamplingPercentage())});

      // Add any index specific information that is present
      for (IndexStatisticsConfig indexStatisticsConfig : tableStatisticsConfig.getIndexStatisticsConfigs()) {
        // The descriptor is rebuilt for each index, so the table prefix does not accumulate across
        // indexes.
        String tableIndexDescriptor = "[" + tableName + "].";

        tableIndexDescriptor += getKeyColumnNames(indexStatisticsConfig.getKeyColumnNames()) + ".";

        set.add(new String[]{tableIndexDescriptor + DEGREE, Integer.toString(indexStatisticsConfig.getDegree())});
        set.add(new String[]{tableIndexDescriptor + SAMPLING_PERCENTAGE,
          Integer.toString(indexStatisticsConfig.getSamplingPercentage())});
      }

      // Add any histogram specific information that is present
      for (HistogramStatisticsConfig histogramStatisticsConfig : tableStatisticsConfig.getHistogramStatisticsConfigs()) {
        String tableHistDescriptor = "[" + tableName + "].";
        // Histogram descriptors carry the histogram name, e.g. "[T].[Histogram: H].Num Histogram
        // Buckets", and add a bucket count row that index descriptors lack.
        tableHistDescriptor += "[Histogram: " + histogramStatisticsConfig.getName() + "].";

        set.add(new String[]{tableHistDescriptor + DEGREE, Integer.toString(histogramStatisticsConfig.getDegree())});
        set.add(new String[]{tableHistDescriptor + NUM_HISTOGRAM_BUCKETS,
          Integer.toString(histogramStatisticsConfig.getNumBuckets())});
        set.add(new String[]{tableHistDescriptor + SAMPLING_PERCENTAGE,
          Integer.toString(histogramStatisticsConfig.getSamplingPercentage())});
      }
    }
    return set;
  }

  /**
   {@inheritDoc}
   **/
  public DatabaseParameterSet getDatabaseConnectionAttributes() {

    // Borrows a connection straight from the pool; getDbConnectionAttributes closes it, so this
    // method must not use the connection afterwards.
    final String[] typeCols = {PARAM_NAME, PARAM_VALUE};
    final DatabaseParameterSet set = new DatabaseParameterSet(typeCols);
    set.setName(DATABASE_CONNECTION_PROPERTIES);

    Connection connection;

    // get one from the connection pool for use
    connection = DatabaseDependencies.getDatabase().getConnectionPool().getConnection();

    getDbConnectionAttributes(set, connection);

    return set;
  }

  /**
   * One row per table group, holding the group name and its table names joined by commas.
   */
  protected DatabaseParameterSet getTableGroups() {

    final String[] typeCols = {PLDisplayKeys.Java_Database_TableGroup.localize(), PLDisplayKeys.Java_Database_TableGroupTableNames.localize()};
    DatabaseParameterSet set = new DatabaseParameterSet(typeCols);
    set.setName(PLDisplayKeys.Java_Database_TableGroups.localize());

    // Add all table groups
    for (TableGroup tableGroup : TableGroups.getInstance().getTableGroups()) {
      // Relies on the standard collection toString form "[a, b]"; trimming the first and last
      // characters leaves "a, b", and an empty group gives an empty string.
      String tableList = tableGroup.getTableNames().toString();
      tableList = tableList.substring(1, tableList.length() - 1); // Strip brackets off list
      final String[] row = {tableGroup.getName(), tableList};
      set.add(row);
    }

    return set;
  }

  /**
   * A null connection yields a single marker row; otherwise the autocommit, isolation, read-only
   * and metadata rows are added in a fixed order.
   */
  private void getDbConnectionAttributes(DatabaseParameterSet set, Connection connection) {
    if (connection == null) {
      set.add(new String[]{CONNECTION_WAS_NULL_FROM_CONNECTION_POOL, ""});
    } else {
      try {
        set.add(new String[]{AUTOCOMMIT_ON, Boolean.toString(connection.getAutoCommit())});
        String isoLevel;
        // The case values are the JDBC Connection isolation constants: TRANSACTION_NONE 0,
        // READ_UNCOMMITTED 1, READ_COMMITTED 2, REPEATABLE_READ 4 and SERIALIZABLE 8. Any other
        // value is shown with its number, e.g. "Undefined 16".
        switch (connection.getTransactionIsolation()) {
          case 0:
            isoLevel = NONE;
            break;
          case 1:
            isoLevel = READ_UNCOMMITTED;
            break;
          case 2:
            isoLevel = READ_COMMITTED;
            break;
          case 4:
            isoLevel = REPEATABLE_READ;
            break;
          case 8:
            isoLevel = SERIALIZABLE;
            break;
          default:
            isoLevel = UNDEFINED_ + connection.getTransactionIsolation();
        }

        set.add(new String[]{TRANSACTION_ISOLATION_LEVEL, isoLevel});

        set.add(new String[]{READ_ONLY, Boolean.toString(connection.isReadOnly())});

        // The metadata rows follow; major and minor version numbers are rendered as text.
        final DatabaseMetaData dbMetaData = connection.getMetaData();

        set.add(new String[]{"Database product name", dbMetaData.getDatabaseProductName()});
        set.add(new String[]{"Database product version", dbMetaData.getDatabaseProductVersion()});
        set.add(new String[]{"Database major version", Integer.toString(dbMetaData.getDatabaseMajorVersion())});
        set.add(new String[]{"Database minor version", Integer.toString(dbMetaData.getDatabaseMinorVersion())});
        set.add(new String[]{"Driver name", dbMetaData.getDriverName()});
        set.add(new String[]{"Driver version", dbMetaData.getDriverVersion()});
        set.add(new String[]{"Driver major version", Integer.toString(dbMetaData.getDriverMajorVersion())});
        set.add(new String[]{"Driver minor version", Integer.toString(dbMetaData.getDriverMinorVersion())});
      } catch (SQLException e) {
        set.add(new String[]{SQLEXCEPTION_CAUGHT_REFERENCING_CONNECTION_FROM_POOL, e.getMessage()});
      } finally {
        // The connection is closed whenever it was non-null; a failure to close is ignored, so it
        // cannot discard the rows already added.
        try {
          // close the connection we reserved in the pool
          connection.close();
        } catch (SQLException s) {
          // ignore
        }
      }
    }
  }

  /**
   {@inheritDoc}
   **/
  public DatabaseParameterSet getDatabaseTablespaceMappings() {

  
    // Logical-to-physical tablespace pairs in configuration order; getCommonDBParameterSets leaves
    // this set out when it has no rows.
    final String[] typeCols = {"Logical Name", "Physical Name"};
    final DatabaseParameterSet set = new DatabaseParameterSet(typeCols);
    set.setName(DATABASE_CONFIG_TABLESPACE_MAPPINGS);

    for (final Object o : ServerDependencies.getSystemConfiguration().getDatabase().getTablespacemappings()) {
      final Tablespacemapping tablespacemapping = (Tablespacemapping) o;
      set.add(new String[]{tablespacemapping.getLogicalname(), tablespacemapping.getPhysicalname()});
    }
    return set;
  }

  /**
   * Adds to the DatabaseParameterSet entries for all the column names of an index.  The index column names
   * are stored in a new column of the DatabaseParameterSet.  It is assumed that column names have been previously
   * added to the DatabaseParameterSet in the indexcolnamesindex column.
   *
   * @param set            The DatabaseParameterSet to add the entries to.
   * @param tableindex     The column of the table name.
   * @param indexindex     The column of the index name.
   * @param indexcolnamesindex  The column of where to add the index column names.
   */
  protected void addIndexColumnNames(DatabaseParameterSet set, int tableindex, int indexindex, int indexcolnamesindex) {

    // Fills each row's index column cell with that index's column names joined by ", ", or with
    // "<table>" when the index name is "<null>". Catalog rows for all tables are fetched once. A
    // table's list is looked up only when the table name differs from the previous row's, ignoring
    // case. Example: index IX1 on table T with catalog rows (IX1, A, position 1) and (IX1, B,
    // position 2) gives "A, B".
    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    Map<String, List<RawColumnBasedIndexRow>> cbiMap = dbCatalogSupport.getAllRawColumnBasedIndexRowsKeyedByTableName(true);
    Object[][] attributeValues = set.getAttributeValues();
    String indexname;
    String tablename;
    String previousTablename = "";
    String keyRows;
    List<RawColumnBasedIndexRow> cbiList = null;
    for (int i = 0; i < attributeValues.length; i++) {
      Object[] attributeValue = attributeValues[i];
      keyRows = "";
      indexname = (String) attributeValue[indexindex];
      if (indexname.equals("<null>")) {   // Search for the table's rows instead
        keyRows = "<table>";
      } else {
        tablename = (String) attributeValue[tableindex];
        // The map lookup itself is case-sensitive, so a cached list is reused for names that
        // differ only in case, while a new name must match the map key exactly; an unknown table
        // leaves the cell empty.
        if (!previousTablename.equalsIgnoreCase(tablename)) {
          previousTablename = tablename;
          cbiList = cbiMap.get(previousTablename);
        }

        if (cbiList != null) {
          int position = 0;
          // Catalog rows are scanned in list order; the assert checks that matching rows arrive in
          // strictly increasing position, and it is checked only when assertions are enabled.
          for (Object aCbiList : cbiList) {
            RawColumnBasedIndexRow rcbir = (RawColumnBasedIndexRow) aCbiList;
            if (rcbir.getIndexName().equalsIgnoreCase(indexname)) {
              if (!keyRows.equals("")) {
                keyRows += ", ";
              }
              keyRows += rcbir.getColumnName();
              assert (rcbir.getPosition() > position);
              position = rcbir.getPosition();
            }
          }
        }
      }

      // The target cell must already exist in each row; the method writes into the array returned
      // by getAttributeValues rather than adding rows.
      attributeValues[i][indexcolnamesindex] = keyRows;
    }
  }

  /**
   * Adds to the DatabaseParameterSet entries for all the column names of an index.  The index column names
   * are stored in a new column of the DatabaseParameterSet.  It is assumed that column names have been previously
   * added to the DatabaseParameterSet in the indexcolnamesindex column.
   *
   * @param set            The DatabaseParameterSet to add the entries to.
   * @param tableindex     The column of the table name.
   * @param indexindex     The column of the index name.
   * @param indexcolnamesindex  The column of where to add the index column names.
   * @param useindexid     If true then search based on the integer indid, else search based on the index name.
   */
  protected void addIndexColumnNames(DatabaseParameterSet set, int tableindex, int indexindex, int indexcolnamesindex,
                                     boolean useindexid) {

    // Same as the overload above, but it can match catalog rows by the numeric indid instead of by
    // name. With useindexid, indid 1 marks the table itself. The index cell, which held an
    // Integer, is then overwritten with the matched index name: "<null>" for the table, and ""
    // when no catalog row matched.
    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    Map<String, List<RawColumnBasedIndexRow>> cbiMap = dbCatalogSupport.getAllRawColumnBasedIndexRowsKeyedByTableName(true);
    Object[][] attributeValues = set.getAttributeValues();
    String indexname;
    String tablename;
    String previousTablename = "";
    String keyRows;
    int indid;
    List<RawColumnBasedIndexRow> cbiList = null;
    for (int i = 0; i < attributeValues.length; i++) {
      Object[] attributeValue = attributeValues[i];
      keyRows = "";
      // Reset for each row, so a previous row's name never carries over into an unmatched row.
      indexname = "";
      indid = 0;

      boolean isTable;
      if (useindexid) {
        indid = (Integer) attributeValue[indexindex];
        // An indid of 1 is treated as the table row, the same way "<null>" is in name mode.
        isTable = (indid == 1);
      } else {
        indexname = (String) attributeValue[indexindex];
        isTable = indexname.equals("<null>");
      }

      if (isTable) {   // Search for the table's rows instead
        keyRows = "<table>";
        indexname = "<null>";
      } else {
        tablename = (String) attributeValue[tableindex];
        if (!previousTablename.equalsIgnoreCase(tablename)) {
          previousTablename = tablename;
          cbiList = cbiMap.get(previousTablename);
        }

        if (cbiList != null) {
          int position = 0;
          for (Object aCbiList : cbiList) {
            RawColumnBasedIndexRow rcbir = (RawColumnBasedIndexRow) aCbiList;
            boolean indexEqual;
            if (useindexid) {
              indexEqual = (rcbir.getIndid() == indid);
            } else {
              indexEqual = rcbir.getIndexName().equalsIgnoreCase(indexname);
            }

            if (indexEqual) {
              // In name mode this also replaces indexname with the catalog's spelling, so the
              // stored name may change case.
              indexname = rcbir.getIndexName(); // In case the indid was provided then this needs to be defined

              if (!keyRows.equals("")) {
                keyRows += ", ";
              }
              keyRows += rcbir.getColumnName();
              assert (rcbir.getPosition() > position);
              position = rcbir.getPosition();
            }
          }
        }
      }

      attributeValues[i][indexcolnamesindex] = keyRows;  // Add the index names (<table> if the table)
      // The index cell is rewritten in both modes; in name mode it gets the catalog spelling when
      // a match was found.
      attributeValues[i][indexindex] = indexname;        // Add the index name in case the indid was provided
    }
  }

  /**
   {@inheritDoc}
   **/
  public DatabaseParameterSet getDatabaseConnectionPoolSettings() {
    // Two-column settings set, filled by getConnPoolSettings.
    DatabaseParameterSet set = new DatabaseParameterSet(new String[]{SETTING, VALUE});
    set.setName(DATABASE_CONNECTION_POOL_SETTINGS);

    ConnectionPool connectionPool;

    connectionPool = DatabaseDependencies.getDatabase().getConnectionPool();

    getConnPoolSettings(set, connectionPool);
    return set;
  }

  /**
   * Replaces any existing context and discards the queries recorded so far, so the query report
   * sets describe only queries run after the latest call.
   */
  protected void createContext() {
    _context = new InstrumentationContextBase();
  }
  
  /**
   * Creates a context on first use, so the query helpers work even if createContext was never
   * called; the check and assignment are not synchronized.
   */
  public InstrumentationContextBase getContext() {
    if (_context == null) {
      _context = new InstrumentationContextBase();
    }
    return _context;
  }
  
  
  public DatabaseParameterSet getQueriesExecutedToBuildDownload() {
    // One row per recorded query, in the context's order; start and end Dates are converted to
    // java.sql.Timestamp, and the null key columns and row label leave those unset.
    final String[] attributeNames = {"Start Time", "End Time", "Duration (seconds)", "Number of Rows Returned", "Query", "Description"};
    DatabaseParameterSet set = new DatabaseParameterSet(attributeNames, null, null);
    set.setName(QUERIES_EXECUTED_TO_BUILD_DOWNLOAD);
    
    for (InstrumentedInstrumentationQuery iiq : getContext().getInstrumentedQueries()) {
      final Object[] attributes = {new Timestamp(iiq.getStartTime().getTime()), new Timestamp(iiq.getEndTime().getTime()), iiq.getDuration(), iiq.getNumRowsReturned(), iiq.getQuery(), iiq.getDescription()};
      set.add(attributes);
    }
    
    return set;
  }
  
  
  public DatabaseParameterSet getSummaryOfQueriesExecutedToBuildDownload() {
    final String[] attributeNames = {"Num Queries", "Total DB Time (milliseconds)"};
    DatabaseParameterSet set = new DatabaseParameterSet(attributeNames, null, null);
    set.setName(SUMMARY_OF_QUERIES_EXECUTED_TO_BUILD_DOWNLOAD);
    
    // A single row holding the context's query count and total elapsed time.
    final Object[] attributes = {getContext().getNumInstrumentationQueries(), getContext().getElapsedTimeForInstrumentationQueries()};
    set.add(attributes);
    
    return set;
  }
  
  private void getConnPoolSettings(DatabaseParameterSet set, ConnectionPool connectionPool) {
    // The externally managed row always comes first; pool properties follow only for a
    // non-external DBCPConnectionPool, so other pool types report just this one row.
    boolean externallyManaged = connectionPool.isExternallyManaged();

    set.add(new String[]{EXTERNALLY_MANAGED, Boolean.toString(externallyManaged)});

    // If it isn't externally managed then add the property values
    if (!externallyManaged) {

      // If its a DBCPConnectionPool then read the properties
      if (connectionPool instanceof DBCPConnectionPool) {
        DBCPConnectionPool dbcpConnectionPool = (DBCPConnectionPool) connectionPool;

        String value;

        // First add the JDBC URL as read in
        String jdbcUrl = connectionPool.getJdbcUrl();
        // Mask the password before rendering it elsewhere
        jdbcUrl = _dbSupport.maskPasswordInJdbcURL(jdbcUrl);

        // The masked URL is listed first; properties whose names contain "jdbcurl" or "password"
        // in any case are skipped below, so neither the raw URL nor a password appears.
        set.add(new String[]{"JDBC URL", jdbcUrl});

        // Properties.propertyNames follows hashtable order, so the property rows come in no fixed
        // order.
        Properties props = dbcpConnectionPool.getProps();
        Enumeration e = props.propertyNames();

        while (e.hasMoreElements()) {
          String propertyName = (String) e.nextElement();
          value = props.getProperty(propertyName);
          // Filter out the full jdbcUrl if present since we've already added it
          // Do not store the passwords
          if (!propertyName.toLowerCase().contains("jdbcurl") && !propertyName.toLowerCase().contains("password")) {
            set.add(new String[]{propertyName, value});
          }
        }
      }
    }
  }

  /**
   * Adds common info parms to the set list
   *
   * @param setList   The database parameter sets to add to
   */
  protected final void getCommonDBParameterSets(ArrayList<DatabaseParameterSet> setList) {
    // Common sets in a fixed order; the tablespace set is added only when it has rows, and several
    // of these calls borrow a database connection.
    setList.add(getDatabaseTypeInfoSet());
    setList.add(getDatabaseConnectionPoolSettings());
    setList.add(getDatabaseConfig());
    final DatabaseParameterSet tablespaceMappingsParameterSet = getDatabaseTablespaceMappings();
    if (tablespaceMappingsParameterSet.getAttributeValues().length > 0) {
      setList.add(tablespaceMappingsParameterSet);
    }
    setList.add(getDatabaseConfigDatabaseStatistics());
    setList.add(getDatabaseConfigUpgradeSettings());
    setList.add(getDatabaseConnectionAttributes());
    setList.add(getTableGroups());
  }

  /**
   * Wraps the names in brackets and joins them with ", ": {"A", "B"} gives "[A, B]", and an empty
   * array gives "[]".
   */
  private String getKeyColumnNames(String[] colnames) {
    StringBuilder keyColumnNames = new StringBuilder();
    keyColumnNames.append("[");
    boolean first = true;

    for (String colname : colnames) {
      if (first) {
        first = false;
      } else {
        keyColumnNames.append(", ");
      }
      keyColumnNames.append(colname);
    }
    keyColumnNames.append("]");

    return keyColumnNames.toString();
  }


  /* utility function to strip any password info in a url so we won't have it
   * printed out in the property pages
   *
   * @param param - the Param object
   */
  private String stripPasswordFromUrl(Param param) {
    // Values of params whose names contain "jdbcurl" in any case are rewritten by
    // changeJdbcUrlParameter and then masked; other values are returned unchanged, possibly null.
    String value = param.getValue();

    if (param.getName().toLowerCase().contains("jdbcurl")) {
      value = param.getValue();
      value = _dbSupport.changeJdbcUrlParameter(value);
      // Mask any password in the url
      value = _dbSupport.maskPasswordInJdbcURL(value);
    }
    return value;
  }


  /**
   * Builds a set with the given column types, then fills it with rows from either a stored
   * procedure call or a plain read through the context; every row must be an Object[] matching
   * colNames in order.
   */
  protected DatabaseParameterSet getDatabaseParameterSet(String[] colNames, JdbcType[] colTypes, String sqlString, boolean storedProcedure, int[] keyColumns, String rowItemLabel, String description) {

    DatabaseParameterSet set = new DatabaseParameterSet(colNames, keyColumns, rowItemLabel);
    set.setClasses(colTypes);
    List rows;
    if (storedProcedure) {
      rows = runStoredProcedure(colTypes, sqlString, description);
    } else {
      rows = getContext().read(colTypes, sqlString, description);
    }
    for (Object row : rows) {
      set.add((Object[]) row);
    }
    return set;

  }


  /**
   * Appends rows to an existing set using its stored column types, so the set must already have
   * had setClasses called, as getDatabaseParameterSet does.
   */
  protected void addToDatabaseParameterSet(DatabaseParameterSet set, String sqlString, boolean storedProcedure, String description) {
    List rows;
    if (storedProcedure) {
      rows = runStoredProcedure(set.getClasses(), sqlString, description);
    } else {
      rows = getContext().read(set.getClasses(), sqlString, description);
    }
    for (Object row : rows) {
      set.add((Object[]) row);
    }
  }
    

  /**
   * The context's call takes one type array per result set; this wraps the single type array and
   * returns only the first result list.
   */
  protected List<Object[]> runStoredProcedure(JdbcType[] colTypes, String spName, String description) {
    JdbcType[][] colTypesArray = new JdbcType[1][];
    colTypesArray[0] = colTypes;
    List<Object[]>[] rowsArray = getContext().call(colTypesArray, spName, description);
    List<Object[]> rows = rowsArray[0];
    return rows;
  }

  
  /**
  {@inheritDoc}
  **/
 public DatabaseParameterSet getPartitionInfoSet(String tableName) {
   // The default returns a set with no columns and no rows, whatever tableName is.
   return new DatabaseParameterSet(new String[0]);
 }
}

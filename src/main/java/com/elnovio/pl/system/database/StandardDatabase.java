/*
 * Owns a single shared database service: the DBMS-specific support objects, the connection pool,
 * the data model, the typekey ID resolver and the key generator. start() builds these in a fixed
 * order, because later steps read what earlier ones created: the pool is needed to reach the
 * database, and catalog support is needed to read system parameters and the schema name. After its
 * startup checks, start() runs the rolling-upgrade-aware upgrader, installs the distributed key
 * generator and resolves typekeys, then builds the schema holder in the background. A static list
 * of UpgradeCallback objects, kept across instances, is told about database start, schema errors
 * and each upgrade outcome.
 */
package com.elnovio.pl.system.database;

import com.google.common.base.Stopwatch;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.pl.system.bundle.DistributedKeyGenerator;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.bundle.KeyRangeSizeMapFromConfig;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.connection.ConnectionPoolFactory;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.StandardDataModel;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBInstrumentationSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupportBase;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.report.ReportViewRegistry;
import com.elnovio.pl.system.database.schema.UpgradeCallback;
import com.elnovio.pl.system.database.schema.UpgradeLock;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.typelist.DBTypeKeyIDResolver;
import com.elnovio.pl.system.database.upgrade.rolling.DatabaseDistributedConfigChecker;
import com.elnovio.pl.system.database.upgrade.rolling.DatamodelChangeTracker;
import com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeAwareDatabaseUpgrader;
import com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeProcessCompletedListener;
import com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeProcessCompletedNotification;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.DBMSSettingsXMLNodeBase;
import com.elnovio.pl.system.server.config.database.SqlserverSettingsXMLNode;
import com.elnovio.pl.system.server.config.database.UpgradeXMLNode;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import entity.SystemParameter;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Instances are only created through init(), which publishes the single instance to
 * DatabaseDependencies; most getters return null until start() has reached the step that fills the
 * matching field.
 */
public class StandardDatabase implements Database, ImInUrData {
  /**
   * Passed, with 0, as the second constructor argument of DBTypeKeyIDResolver in
   * loadTypeKeyIdResolver.
   */
  private static final int START_EXTERNAL_TYPEKEY_IDS = 10000;

  /**
   * The singleton instance.
   */
  private static StandardDatabase _instance;


  /**
   * Set to true only as the last step of a successful start(), and back to false by stop().
   */
  private boolean _started = false;

  /**
   * Set to true when start() begins and cleared only at its successful end, so it stays true if
   * start() throws partway.
   */
  private boolean _starting = false;

  /**
   * The formal name of the database schema being used.
   */
  private String _schemaName;

  /**
   * True if the database is currently being upgraded.
   */
  private boolean _upgrading = false;

  /**
   * True if the database was upgraded during the current PL boot.
   */
  private boolean _upgraded = false;
  /**
   * Holds the database schema, built asynchronously after startup.
   */
  private final DatabaseSchemaHolder databaseSchemaHolder;

  /**
   * The type of the database in use.
   */
  private DBType _dbType;

  /**
   * The object which handles specific differences between the database types.
   */
  private DBSupport _dbSupport;

  /**
   * Catalog support for the configured database type.
   */
  private DBCatalogSupport _dbCatalogSupport;

  /**
   * DDL support for the configured database type.
   */
  private DBDdlSupport _dbDdlSupport;

  /**
   * The object which handles statistics gathering, including size
   */
  private DBStatisticsSupport _dbStatisticsSupport;

  /**
   * The object which handles instrumentation
   */
  private DBInstrumentationSupport _dbInstrumentationSupport;

  /**
   * The {@link KeyGenerator} for the database.
   */
  private KeyGenerator _keyGenerator;
  /**
   * The {@link ConnectionPool} for the database.
   */
  private ConnectionPool _connectionPool;

  /**
   * The schema version, taken from the application minor version of the metadata checksum.
   */
  private String _schemaVersion;

  /**
   * The data model.
   */
  private StandardDataModel _dataModel;

  /**
   * Key ID resolver
   */
  private DBTypeKeyIDResolver _typeKeyIDResolver;
  /**
   * Reset to false at each start(), then set from Upgrader.isNewDatabase() only on the upgrade
   * path of upgradeIfRequired; start() reads it to skip consistency checks on a fresh database.
   */
  private boolean _startedFromEmptyDB = false;
  /**
   * Static, so callbacks added before init() or start() are kept, and each notify method calls
   * them in the order they were added.
   */
  private static List<UpgradeCallback> _callbacks = new ArrayList<UpgradeCallback>();

  /**
   * The database upgrader
   */
  private RollingUpgradeAwareDatabaseUpgrader _databaseUpgrader;

  /**
   * Created once here, registered on the cluster channel in start() and unregistered in stop(), so
   * restarting reuses the same listener object.
   */
  private final RollingUpgradeProcessCompletedListener _processCompletedListener;


  /**
   * Private, so the only way to get an instance is init(); the schema holder and listener are
   * final and exist before start().
   */
  private StandardDatabase() {
    databaseSchemaHolder = new DatabaseSchemaHolder();
    _processCompletedListener = new RollingUpgradeProcessCompletedListener();
  }

  /**
   * Initializes this object.
   */
  public static synchronized void init() {
    // Only the first call creates the instance; later calls re-register the same object with
    // DatabaseDependencies.
    if (_instance == null) {
      _instance = new StandardDatabase();
    }

    DatabaseDependencies.setDatabase(_instance);
  }

  @Override
  public boolean isDatabaseConfiguredForUnicodeColumns() {
    // Returns true only for SQL Server settings with the unicode-columns flag on; any other DBMS
    // settings, or none at all, give false.
    final DBMSSettingsXMLNodeBase dbmsSettings = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDbmsSettings();

    //only SQLServer config currently supports unicode
    return dbmsSettings != null
            && dbmsSettings instanceof SqlserverSettingsXMLNode
            && ((SqlserverSettingsXMLNode) dbmsSettings).isUnicodecolumns();
  }

  @Override
  public String getSchemaVersion() {
    return _schemaVersion;
  }

  @Override
  public String getSchemaName() {
    return _schemaName;
  }

  @Override
  public DBSupport getDBSupport() {
    return _dbSupport;
  }

  @Override
  public TypeKeyIDResolver getTypeKeyIDResolver() {
    return _typeKeyIDResolver;
  }

  @Override
  public DBCatalogSupport getDBCatalogSupport() {
    return _dbCatalogSupport;
  }

  @Override
  public DatabaseSchemaHolder getDBSchemaHolder() {
    return databaseSchemaHolder;
  }

  @Override
  public DBDdlSupport getDBDdlSupport() {
    return _dbDdlSupport;
  }

  @Override
  public DBStatisticsSupport getDBStatisticsSupport() {
    return _dbStatisticsSupport;
  }

  @Override
  public DBInstrumentationSupport getDBInstrumentationSupport() {
    return _dbInstrumentationSupport;
  }

  @Override
  public Date getCurrentTimeFromDatabase() {
    // Before start() has created DBSupport, the database cannot be queried, so the system clock's
    // time is returned instead.
    if (getDBSupport() == null) {
      // No database support yet, so fall back to the system clock
      return PLDependencies.getSystemClock().getDateTime();
    }

    // A one-element array lets the lambda hand its result back, since a local variable captured by
    // a lambda must be effectively final.
    final Date[] dbNowResult = new Date[1];
    GWRunnable operation = () -> {
      final String sql = getDBSupport().getSelectConstantFromOneRowSQL(getDBSupport().getCurrentTimestampExpressionSQL());
      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new Class[]{Timestamp.class}, sql);
      // The SQL selects one constant from a one-row source, so the first column of the first row
      // holds the database timestamp.
      dbNowResult[0] = (Date) results.get(0)[0];
    };
    BootstrapTransaction tx = new BootstrapTransaction(operation);
    try {
      ServerDependencies.getTransactionManager().execute(tx);
    } catch (TransactionException e) {
      // A failed transaction is rethrown as a DBException with the original exception kept as its
      // cause.
      throw new DBException(e.toString(), e);
    }
    return dbNowResult[0];
  }

  @Override
  public boolean createForeignKeyConstraints() {
    return DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().isAddforeignkeys();
  }

  @Override
  public ConnectionPool getConnectionPool() {
    return _connectionPool;
  }

  /**
   * An externally managed pool is never closed here; its reference is only dropped. Any exception
   * from close() is swallowed, so the field is always cleared.
   */
  public void resetConnectionFactory() {
    if (_connectionPool != null && !_connectionPool.isExternallyManaged()) {
      try {
        _connectionPool.close();
      } catch (Exception e) {
        //ignore
      }
    }
    _connectionPool = null;
  }

  @Override
  public DataModel getDataModel() {
    return _dataModel;
  }

  @Override
  public KeyGenerator getKeyGenerator() {
    return _keyGenerator;
  }

  /**
   * Replaces the current generator with an UpgradeKeyGenerator; the default one is put back by
   * setDefaultKeyGenerator, which start() and reset() call.
   */
  public void setUpgradeKeyGenerator() {
    setKeyGenerator(new UpgradeKeyGenerator());
  }

  public void setDefaultKeyGenerator() {
    // Key ranges come from a DistributedKeyRangeAllocator, and their sizes are read from the
    // server's system configuration.
    DistributedKeyGenerator generator = new DistributedKeyGenerator(
            new DistributedKeyRangeAllocator(), new KeyRangeSizeMapFromConfig(ServerDependencies.getSystemConfiguration()));
    setKeyGenerator(generator);
  }

  private void setKeyGenerator(KeyGenerator keyGenerator) {
    _keyGenerator = keyGenerator;
  }

  /**
   * Deletes all rows from the tables of the given entity types, in an order that is safe
   * with respect to foreign keys.
   */
  @Override
  public void deleteAllBeans(IEntityType[] eits) {
    // Assert.check receives null for a non-empty array and the error message for an empty one.
    Assert.check(eits.length > 0 ? null : " eits is empty");

    //sort table types in correct order
    Comparator<IEntityType> comparator = DatabaseDependencies.getSafeOrderingTypeComparator();
    // Sorts the caller's array in place, so the caller sees the new order afterwards.
    Arrays.sort(eits, comparator);

    DBTable[] dbTables = new DBTable[eits.length];
    for (int ctr = 0; ctr < dbTables.length; ctr++) {
      dbTables[ctr] = _dataModel.getDBTable(eits[ctr]);
    }

    //with foreign keys in place, delete in reverse order
    boolean reverse = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().isAddforeignkeys();
    // Reverses the safe order in place by swapping from both ends. With 5 tables, mid is 2 and
    // last is 4, so 0 swaps with 4 and 1 with 3 while 2 stays put. With 4 tables, 0 swaps with 3
    // and 1 with 2. Without foreign keys, the comparator order is used unchanged.
    if (reverse) {
      int mid = dbTables.length / 2;
      int last = dbTables.length - 1;
      for (int index = 0; index < mid; index++) {
        DBTable tmp = dbTables[last - index];
        dbTables[last - index] = dbTables[index];
        dbTables[index] = tmp;
      }
    }

    //wipe out the table data
    for (DBTable dbTable : dbTables) {
      dbTable.deleteAll();
    }
  }

  @Override
  public boolean isUpgrading() {
    return _upgrading;
  }

  @Override
  public boolean wasUpgraded() {
    return _upgraded;
  }

  @Override
  public boolean isStarted() {
    return _started;
  }

  @Override
  public boolean isStarting() {
    return _starting;
  }

  @Override
  public boolean areShadowTablesUpToDate() {
    return Upgrader.areShadowTablesUpToDate();
  }

  /**
   * Upgrade the database, if necessary, to the application version this instance of pl is supporting.
   *
   * @return true if an upgrade was run, false if the current database schema is up to date.
   * @throws GWLifecycleException
   */
  public synchronized boolean upgradeIfRequired(UpgradeLock lock) throws GWLifecycleException {
    DatabaseConfiguration databaseConfiguration = DatabaseDependencies.getDatabaseConfiguration();
    UpgradeXMLNode upgradeNode = databaseConfiguration.getDatabaseXMLNode().getUpgradeXMLNode();
    // With no upgrade section in the configuration, schema verification defaults to on.
    boolean isVerifySchema = upgradeNode == null ? true : upgradeNode.isVerifyschema();
    Upgrader upgrader = Upgrader.createNewActiveUpgrader(isVerifySchema);

    try {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Checking if existing database version is current...");
      boolean isSchemaCurrent;
      try {
        isSchemaCurrent = upgrader.isSchemaCurrent(true);
      } catch (UpgradeException ex) {
        // notifySchemaError returns true unless some callback returns false; in that case the
        // schema is treated as out of date and the upgrade proceeds instead of failing.
        if (notifySchemaError(ex)) {
          throw ex;
        } else {
          isSchemaCurrent = false;
        }
      }
      if (isSchemaCurrent) {
        Upgrader.clearUpgrader(upgrader);
        // The reference is nulled before returning, so the outer finally neither clears this
        // upgrader a second time nor sets _startedFromEmptyDB on this path.
        Upgrader localcopy = upgrader;
        upgrader = null;
        notifyUpgradeNotRequired(localcopy.getCurrentSchemaVersion());
        return false;
      } else {
        // If any callback reports that it changed something, the upgrader is thrown away and a new
        // one re-runs the currency check, so the upgrade works from the updated state; the result
        // of that second check is not used.
        if (notifyBeforeUpgrade(upgrader.getCurrentSchemaVersion(), upgrader.getTargetSchemaVersion())) {
          Upgrader.clearUpgrader(upgrader);
          upgrader = Upgrader.createNewActiveUpgrader(isVerifySchema);
          PLLoggerCategory.SERVER_RUNLEVEL.info("Checking if existing database version is current...");
          upgrader.isSchemaCurrent(true);
        }

        // _upgrading is visible through isUpgrading() only while upgrade() runs. The finally block
        // sets _upgraded even when the upgrade fails.
        _upgrading = true;

        try {
          upgrader.upgrade(lock);
          notifyAfterUpgrade(upgrader.getTargetSchemaVersion());
        } catch (Exception upgradeFault) {
          // Any exception from the upgrade or from the after-upgrade callbacks is wrapped in a
          // GWLifecycleException.
          throw new GWLifecycleException("Error upgrading database", upgradeFault);
        } finally {
          _upgrading = false;
          _upgraded = true;
        }

        return true;
      }
    } finally {
      // Reached on the upgrade path, including after a failed upgrade or a rethrown schema error;
      // it records whether the database was new before releasing the upgrader.
      if (upgrader != null) {
        _startedFromEmptyDB = upgrader.isNewDatabase();
        Upgrader.clearUpgrader(upgrader);
      }
    }
  }

  @Override
  public boolean isStartedFromEmptyDB() {
    return _startedFromEmptyDB;
  }

  /**
   * Runs the database consistency checks if they are enabled in the configuration.
   */
  public void maybeCheckDatabaseConsistency() {
    // Runs every check, not a subset, only when the database configuration enables the checker; a
    // deprecation warning is logged first.
    if (DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().isChecker()) {
      PLLoggerCategory.SERVER_DATABASE.warn("Running all the database consistency checks at database startup is deprecated.  Use the Info Page or command line to run them as a batch job.");
      getDataModel().checkDatabaseConsistency(false, null, null, "Run consistency checks at database startup. ");
    }
  }

  @Override
  public void reset() throws GWLifecycleException {
    try {
      // Disconnect failures are ignored so that the default key generator is always reinstalled.
      getConnectionPool().disconnectFromDatabase();
    } catch (DBException e) {
      //ignore
    }
    setDefaultKeyGenerator();
  }

  @Override
  public DatamodelChangeTracker getDatamodelChangeTracker() {
    // _databaseUpgrader is non-null only while start() runs the upgrade, so this works only during
    // that window.
    return _databaseUpgrader.getDatamodelChanges();
  }

  public RollingUpgradeProcessCompletedListener getProcessCompletedListener() {
    return _processCompletedListener;
  }


  @Override
  public void start() throws GWLifecycleException {
    _starting = true;
    _startedFromEmptyDB = false;
    // The schema version is the metadata checksum's application minor version, turned into a
    // string.
    _schemaVersion = String.valueOf(PLDependencies.getMetadataChecksumCalculator().getChecksum().getApplicationMinorVersion());

    // Callbacks hear about the start before any connection or support object is created.
    notifyDatabaseStart();

    final DatabaseConfiguration dbConfig = DatabaseDependencies.getDatabaseConfiguration();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Starting database {} on env {}", dbConfig.getDatabaseXMLNode().getDbName(), dbConfig.getEnv().getEnv());
    final DBType dbtype = dbConfig.getDatabaseXMLNode().getDbType();
    // Fails if a restart asks for a different database type than the first start used.
    initDBType(dbtype);

    _dbSupport = DBSupport.createInstance(dbtype);

    // The pool must exist before verifyDatabaseIsUp, because DBSupport checks the database through
    // it.
    loadConnectionPool();

    verifyDatabaseIsUp();

    _dbCatalogSupport = DBCatalogSupport.createInstance(_dbType);

    _dbDdlSupport = DBDdlSupport.createInstance(_dbType);

    _dbInstrumentationSupport = new DBInstrumentationSupport();

    PLLoggerCategory.SERVER_DATABASE.info("Validating main database connections have all required properties");
    // Runs after catalog and DDL support are created but before DB status init, so a bad driver or
    // connection stops startup early.
    verifyDatabaseAndConnections(_connectionPool);

    _dbSupport.initDBStatus();

    try {
      // The system clock's pre-upgrade start runs before the typekey resolver, data model and
      // upgrade, which follow it here.
      PLDependencies.getSystemClock().preUpgradeStart();
    } catch (Exception e) {
      throw new GWLifecycleException("Error starting system clock", e);
    }
    loadTypeKeyIdResolver();

    // The schema name must be known before the data model is created, as the comment below notes.
    _schemaName = findSchemaName();

    //After acquiring database schema name, create datamodel and proceed..
    _dataModel = new StandardDataModel();
    _dataModel.initialize();

    _dbStatisticsSupport = DBStatisticsSupportBase.createInstance();

    // These three checks run before the upgrade. The two verify methods read system parameters,
    // which needs catalog support and the data model.
    TableGroups.getInstance().checkConsistency();

    verifyLoaderDidNotFail();

    verifyServerMode();

    // Registered before the upgrade so that a completion notification sent while it runs is
    // delivered to the listener.
    ServerDependencies.getClusterChannel().registerMessageListener(RollingUpgradeProcessCompletedNotification.class, _processCompletedListener);


    //safe to upgrade database
    _databaseUpgrader = new RollingUpgradeAwareDatabaseUpgrader();
    _databaseUpgrader.upgradeIfRequired();
    // The upgrader is kept in the field only for the length of this call, so
    // getDatamodelChangeTracker can reach it in the meantime.
    _databaseUpgrader = null; //no longer need this object


    //once the rolling upgrade completes, re-verify local configuration against source
    _processCompletedListener.addActionOnComplete(this::reVerifyLocalConfigurationAgainstSource);

    // Installed after the upgrade, replacing any upgrade key generator.
    setDefaultKeyGenerator();

    try {
      eagerlyResolveAllTypekeys();
    } catch (Exception e) {
      throw new GWLifecycleException("Unable to resolve TypeKey ids", e);
    }

    // A database that was new at upgrade time skips the startup consistency checks.
    if (!_startedFromEmptyDB) {
      maybeCheckDatabaseConsistency();
    }

    ReportViewRegistry.register();

    //build the database schema in the background
    databaseSchemaHolder.buildDatabaseSchemaIfNecessaryAsync();

    _started = true;
    _starting = false;
    PLLoggerCategory.SERVER_RUNLEVEL.info("Database dependency started");
  }

  /**
   * The first call records the type. Repeating the same type is accepted, and a different type
   * throws.
   */
  private void initDBType(DBType dbtype) throws GWLifecycleException {
    if (_dbType == null) {
      _dbType = dbtype;
    } else if (_dbType != dbtype) {
      throw new GWLifecycleException("Switching database types is not supported: from " + _dbType + " to " + dbtype);
    }
  }

  private void verifyLoaderDidNotFail() throws GWLifecycleException {
    //refuse to start while a previous staging table load is unfinished
    SystemParameter loaderInProgressSystemParam = ((StandardDatabase) DatabaseDependencies.getDatabase()).getSystemParameter("LoaderInProgress");
    if (loaderInProgressSystemParam != null) {
      throw new GWLifecycleException("A staging table load is in progress. You will need to restore the database from a known good database. The previous load was '" + loaderInProgressSystemParam.getValue() + "'");
    }
  }

  /**
   * With no ProductionMode row, no check is made. Boolean.valueOf gives true only for "true",
   * ignoring case, so any other value means non-production.
   */
  private void verifyServerMode() throws GWLifecycleException {
    SystemParameter param = getSystemParameter("ProductionMode");

    if (param != null) {
      boolean isProductionDB = Boolean.valueOf(param.getValue());

      if (isProductionDB != PLDependencies.getServerMode().isProduction()) {
        String errorMsg = isProductionDB ?
                "Cannot connect a non-production server to a production database" :
                "Cannot connect a production server to a non-production database";

        // A mismatch only throws when the configured database is not H2; with H2 it is logged as
        // two warnings and startup continues.
        if (!DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDbType().isH2()) {
          throw new GWLifecycleException(errorMsg);
        }

        PLLoggerCategory.SERVER_DATABASE.warn(errorMsg);
        PLLoggerCategory.SERVER_DATABASE.warn("This is allowed only because a non-production database type, H2, is being used.");
      }
    }
  }

  public SystemParameter getSystemParameter(String parameterName) {
    SystemParameter systemParameter = null;
    // Returns null when catalog support has not been created yet or the system parameter table
    // does not exist, as on an empty database before upgrade.
    if (_dbCatalogSupport != null &&
            _dbCatalogSupport.tableExists(TableMetadata.getTableName(SystemParameter.TYPE.get()))) {
      Query q = new QueryImpl<SystemParameter>(SystemParameter.TYPE.get());
      q.getPrimaryTableObject().getRestriction().compareEquals(SystemParameter.NAME_PROP.get(), parameterName, false);
      // getAtMostOneRow gives null when no row has the name.
      systemParameter = (SystemParameter) q.getProcessor().getAtMostOneRow();
    }
    return systemParameter;

  }

  /**
   * Realize the appropriate database connection pool specific to the DBMS being connected to.
   */
  public void loadConnectionPool() {
    // An existing pool is disconnected, and closed unless externally managed, before a new one is
    // taken from the factory.
    if (_connectionPool != null) {
      _connectionPool.disconnectFromDatabase();
      if (!_connectionPool.isExternallyManaged()) {
        _connectionPool.close();
      }
    }
    _connectionPool = ConnectionPoolFactory.getConnectionPool();

  }

  public void loadTypeKeyIdResolver() {
    // The resolver covers every typelist name known to the metadata loader at call time.
    _typeKeyIDResolver = new DBTypeKeyIDResolver(0, START_EXTERNAL_TYPEKEY_IDS, MetadataLoader.getInstance().getTypelistNames());
  }

  public void eagerlyResolveAllTypekeys() throws TransactionException, InterruptedException {
    // Two fixed worker threads share an unbounded queue. They are daemon threads, so they cannot
    // keep the JVM alive, and each wraps run() to log any Throwable under the profiler category.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new ThreadFactory() {
      @Override
      public Thread newThread(final Runnable r) {
        Thread t = new Thread(r, "Typekey ID resolve") {
          @Override
          public void run() {
            try {
              super.run();
            } catch (Throwable t) {
              LoggerCategory.PROFILER.error("Unexpected error while resolving typekeys: " + t.getMessage(), t);
            }
          }
        };
        t.setDaemon(true);
        return t;
      }
    });
    _typeKeyIDResolver.eagerlyResolveAllTypekeys(executor);
    // shutdown() lets queued tasks finish but accepts no new ones. The first wait lasts up to 15
    // minutes, after which the loop waits in one-minute steps, logging each time, while tasks
    // remain queued.
    executor.shutdown();
    executor.awaitTermination(15, TimeUnit.MINUTES);
    while (!executor.getQueue().isEmpty()) {
      PLLoggerCategory.SERVER_DATABASE.info("Resolving typekey IDs...");

      executor.awaitTermination(1, TimeUnit.MINUTES);
    }
  }

  /**
   * Get the database schema.
   *
   * @return the current schema name; throws {@link GWLifecycleException} if it was unable to get the
   * schema for the database.
   */
  private String findSchemaName() throws GWLifecycleException {
    final String schemaName;
    try {
      // Reads one VARCHAR column using the catalog's current-schema SQL, and takes the first
      // column of the first row as the name.
      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, _dbCatalogSupport.getCurrentSchemaSQL());
      schemaName = (String) results.get(0)[0];
    } catch (com.elnovio.pl.system.exception.DBException e) {
      throw new GWLifecycleException("Unable to get schema name", e);
    }

    return schemaName;
  }


  /**
   * verify if the database is up and running. If down then throw the exception
   *
   * @throws GWLifecycleException
   */
  private void verifyDatabaseIsUp()
          throws GWLifecycleException {
    // Times the check and logs the milliseconds at info; on failure the cause is logged at debug
    // and rethrown wrapped.
    Stopwatch stopwatch = Stopwatch.createStarted();
    try {
      _dbSupport.verifyDatabaseIsUp();

    } catch (Exception te) {
      PLLoggerCategory.SERVER_DATABASE.debug("Unable to connect to database. Please check the connection: " + te.getMessage());
      throw new GWLifecycleException("Unable to connect to database. Please check the connection.", te);
    }

    long elapsed = stopwatch.stop().elapsed(TimeUnit.MILLISECONDS);
    PLLoggerCategory.SERVER_DATABASE.info("Time taken to verify database is up: {} ms", elapsed);
  }

  /**
   * Validate the database connections and verify the passed properties.
   *
   * @throws GWLifecycleException
   */
  public void verifyDatabaseAndConnections(final ConnectionPool connPool)
          throws GWLifecycleException {

    // The version check runs first; if either check returns false, start() fails with its message.
    if (!_dbSupport.validateDatabaseAndDriverVersions(connPool)) {
      throw new GWLifecycleException("Unable to validate database or JDBC driver version");
    }

    if (!_dbSupport.validateDatabaseAndConnections(connPool)) {
      throw new GWLifecycleException("Unable to validate connection from database. Please check all messages and reconfigure.");
    }
  }

  @Override
  public void stop() throws GWLifecycleException {
    PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping database");
    // The pool is disconnected but not closed, and the other fields keep their values, so a later
    // start() still enforces the same database type.
    ServerDependencies.getClusterChannel().unregisterMessageListener(_processCompletedListener);
    _connectionPool.disconnectFromDatabase();
    ReportViewRegistry.clearRegister();
    _started = false;
    PLLoggerCategory.SERVER_RUNLEVEL.info("Stopped database");
  }

  /**
   * Static and not tied to the instance, so callbacks affect every later upgradeIfRequired and
   * start().
   */
  public static void addCallback(UpgradeCallback callback) {
    _callbacks.add(callback);
  }

  public static void removeCallback(UpgradeCallback callback) {
    _callbacks.remove(callback);
  }

  private boolean notifyBeforeUpgrade(SchemaVersion currentSchemaVersion, SchemaVersion targetSchemaVersion) {
    boolean thingsChanged = false;
    for (UpgradeCallback callback : _callbacks) {
      // The non-short-circuit |= calls every callback even after one has already returned true.
      thingsChanged |= callback.beforeUpgrade(currentSchemaVersion, targetSchemaVersion);
    }
    return thingsChanged;
  }

  /**
   * Passes the target version reached by the upgrade to every callback, in the order they were
   * added.
   */
  public void notifyAfterUpgrade(SchemaVersion currentSchemaVersion) {
    for (UpgradeCallback callback : _callbacks) {
      callback.afterUpgrade(currentSchemaVersion);
    }
  }

  private void notifyUpgradeNotRequired(SchemaVersion currentSchemaVersion) {
    for (UpgradeCallback callback : _callbacks) {
      callback.upgradeNotRequired(currentSchemaVersion);
    }
  }

  /**
   * @return whether the schema error should be rethrown; false if any callback chose not to
   */
  private boolean notifySchemaError(UpgradeException ex) {
    boolean shouldThrow = true;
    for (UpgradeCallback callback : _callbacks) {
      // &= calls every callback even after one returns false, and any single false result prevents
      // the rethrow.
      shouldThrow &= callback.schemaError(ex);
    }
    return shouldThrow;
  }

  private void notifyDatabaseStart() {
    for (UpgradeCallback callback : _callbacks) {
      callback.databaseStart();
    }
  }

  /**
   * Invoked by the rolling-upgrade listener after completion; a new checker is built, with false
   * as its argument, on each call.
   */
  private void reVerifyLocalConfigurationAgainstSource() {
    new DatabaseDistributedConfigChecker(false).reVerifyLocalConfigurationAgainstSource();
  }
}

/*
 * Holds the process-wide database singleton: it reads the database configuration, builds support
 * objects for SQL Server, Oracle or H2, opens the connection pool, checks the schema and drives
 * any upgrade. It then offers read, update and stored-procedure helpers to the rest of the system.
 * start() fixes the order of work: configuration, bootstrap support, pool and connection checks,
 * type key resolver, schema name, data model, statistics and DDL support, upgrade check, key
 * generator and consistency check. Most getters return fields that start() fills, so before
 * start() they return null. Registered UpgradeCallbacks sit in a static list and are notified at
 * database start and around the upgrade.
 */
package com.elnovio.pl.system.database;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.DistributedKeyGenerator;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.bundle.KeyRangeSizeMapFromConfig;
import com.elnovio.pl.system.cluster.DistributedLock;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.connection.ConnectionPoolFactory;
import com.elnovio.pl.system.database.connection.ITargetDB;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectFirstRowByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.StandardDataModel;
import com.elnovio.pl.system.database.dbddloptions.DatabaseDDLOptionsConfig;
import com.elnovio.pl.system.database.dbddloptions.IndexDDLOptionsConfig;
import com.elnovio.pl.system.database.dbddloptions.TableDDLOptionsConfig;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.DatabaseStatisticsConfig;
import com.elnovio.pl.system.database.dbstatistics.H2DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.HistogramStatisticsConfig;
import com.elnovio.pl.system.database.dbstatistics.IndexStatisticsConfig;
import com.elnovio.pl.system.database.dbstatistics.MicrosoftDBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.OracleDBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.TableStatisticsConfig;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.GenericRowHandler;
import com.elnovio.pl.system.database.query.SimpleIntHandler;
import com.elnovio.pl.system.database.schema.UpgradeCallback;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderConfiguration;
import com.elnovio.pl.system.database.schema.VersionTriggerConfiguration;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.support.H2CatalogSupport;
import com.elnovio.pl.system.database.support.H2Support;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.database.support.MicrosoftSupport;
import com.elnovio.pl.system.database.support.OracleCatalogSupport;
import com.elnovio.pl.system.database.support.OracleSupport;
import com.elnovio.pl.system.database.typelist.DBTypeKeyIDResolver;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.Databaseddloptions;
import com.elnovio.pl.system.server.config.Databaseindexddloptions;
import com.elnovio.pl.system.server.config.Databasestatistics;
import com.elnovio.pl.system.server.config.Databasetableddloptions;
import com.elnovio.pl.system.server.config.Histogramstatistics;
import com.elnovio.pl.system.server.config.Indexstatistics;
import com.elnovio.pl.system.server.config.Keycolumn;
import com.elnovio.pl.system.server.config.Param;
import com.elnovio.pl.system.server.config.Tablespacemapping;
import com.elnovio.pl.system.server.config.Tablestatistics;
import com.elnovio.pl.system.server.config.Upgrade;
import com.elnovio.pl.system.server.config.Versiontrigger;
import com.elnovio.pl.system.server.config.Versiontriggers;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;
import com.elnovio.pl.system.upgrader.SystemParameter;
import com.elnovio.util.Assert;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.JdbcType;
import gw.entity.IEntityType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implementation of Database.
 */
public class StandardDatabase implements Database, ImInUrData {

  /**
   * Singleton instance of the database, created by init().
   */
  private static StandardDatabase _instance;

  /**
   * Status of the database.
   */
  private boolean _started = false;

  /**
   * Status of the database.
   */
  private boolean _starting = false;

  /**
   * State tracking variable
   */
  private boolean _startedFromEmptyDB = false;
  
  /**
   * Database schema name
   */
  private String _schemaName;

  /**
   * Whether this system is currently upgrading
   */
  private boolean _upgrading = false;

  /**
   * Whether this system required an upgrade
   */
  private boolean _requiredUpgrade = false;

  /**
   * The upgrader used to check status and do upgrades.
   */
  private Upgrader _upgrader;

  /**
   * Hold database config after booting
   */
  private com.elnovio.pl.system.server.config.Database _dbConfig;

  /**
   * This contains any per-deployment configuration for the upgrader, like the encryption commit size
   */
  private UpgraderConfiguration _upgraderConfiguration;
  
  /**
   * The database type: SQLServer, Oracle or H2
   */
  private DBType _dbType = null;

  /**
   * Generic support for database specific operations.
   */
  private DBSupport _dbSupport;

  /**
   * Catalog support for the database
   */
  private DBCatalogSupport _dbCatalogSupport;

  /**
   * Database statistics strategy for the database - statistics support
   */
  private DBStatisticsSupport _dbStatisticsSupport;

  /**
   * Database DDL options
   */
  private DatabaseDDLOptionsConfig _dbDDLOptionsSupport;

  /**
   * The key generator for the system.
   */
  private KeyGenerator _keyGenerator;

  /**
   * The database pool.
   */
  private ConnectionPool _connectionPool;

  /**
   * The data model minor version, as a string.
   */
  private String _schemaVersion;

  /**
   * An object representing the tables in the database.
   */
  private StandardDataModel _dataModel;

  /**
   * The type key ID resolver.
   */
  private DBTypeKeyIDResolver _typeKeyIDResolver;

  /**
   * is database connection caching enabled
   */
  private boolean _shouldCacheConnections = false;

  /**
   * Callbacks notified during the upgrade process.
   */
  private static List<UpgradeCallback> _callbacks = new ArrayList<UpgradeCallback>();

  /**
   * The time at which the database was started
   */
  private long _startTime;

  /**
   * First ID given to external typelist keys by the no-argument loadTypeKeyIdResolver(). Internal
   * IDs start at 0, so this value is the split point passed to DBTypeKeyIDResolver as
   * startExternal.
   */
  private static final int START_EXTERNAL_TYPEKEY_IDS = 10000;

  /**
   * The constructor is private because this class is a singleton.
   */
  private StandardDatabase() {
  }

  /**
   * Initialize the singleton instance of StandardDatabase.
   */
  public static synchronized void init() {
    // The instance is built only on the first call and later calls reuse it. Every call still
    // registers it again with DatabaseDependencies. Because the method is synchronized on the
    // class, two threads cannot each build an instance.
    if (_instance == null) {
      _instance = new StandardDatabase();
    }

    DatabaseDependencies.setDatabase(_instance);
  }

  @Override
  public UpgraderConfiguration getUpgraderConfiguration() {
    // Stays null until readDatabaseConfig has run during start().
    return _upgraderConfiguration;
  }

  @Override
  public DatabaseStatisticsConfig getDatabaseStatisticsConfig(int defaultNumHistogramBuckets) {
    // Builds a three-level statistics config: database values, per-table overrides, then per-index
    // and per-histogram overrides under each table. A level that leaves sampling percentage or
    // degree unset takes it from the level above. For example, database sampling 20 with a table
    // that sets none gives the table 20, and its indexes get 20 unless they set their own. Any bad
    // value, unknown table or unmatched index throws DBException and no config is returned. It
    // reads _dbConfig and _dataModel, so start() must have initialized the data model first.
    DatabaseStatisticsConfig dbConfig;
    Databasestatistics configDBStatistics = _dbConfig.getDatabasestatistics();
    if(configDBStatistics != null) {
      int dbSamplingPercentage = configDBStatistics.getSamplingpercentage();
      int dbDegree = configDBStatistics.getDatabasedegree();
      int numAppServerThreads = configDBStatistics.getNumappserverthreads();
      int incrementalThresholdPercent = configDBStatistics.getIncrementalUpdateThresholdPercent();
      // Database-level ranges: sampling percentage 0 to 100 inclusive, and degree and app server
      // thread count at least 1.
      if (dbSamplingPercentage < 0 || dbSamplingPercentage > 100) {
        throw new DBException("Invalid value '" + dbSamplingPercentage + "' for samplingpercentage on database.  Valid values are 0 - 100, inclusive.");
      }
      if (dbDegree < 1) {
        throw new DBException("Invalid value '" + dbDegree + "' for databasedegree on database.  Valid values are >= 1.");
      }
      if (numAppServerThreads < 1) {
        throw new DBException("Invalid value '" + numAppServerThreads + "' for numappserverthreads on database.  Valid values are >= 1.");
      }
      // The incremental threshold is range-checked only when the configuration includes it.
      // Otherwise the getter's value goes into the config unchecked.
      if(configDBStatistics.isIncrementalUpdateThresholdPercentIncluded() && (incrementalThresholdPercent < 1 || incrementalThresholdPercent > 100)){
        throw new DBException("Invalid value '" + incrementalThresholdPercent + "' for incrementalThresholdPercent on database.  Valid values are 1 - 100, inclusive.");
      }
      dbConfig = new DatabaseStatisticsConfig(dbSamplingPercentage, dbDegree, numAppServerThreads, incrementalThresholdPercent, defaultNumHistogramBuckets);
      for(Tablestatistics configTableStatistic: configDBStatistics.getTablestatistics()) {
        // A null getter result means the table did not set the value, so the database-level value
        // is used instead.
        int tableSamplingPercentage = configTableStatistic.getSamplingpercentage() != null ? configTableStatistic.getSamplingpercentage() : dbSamplingPercentage;
        int tableDegree = configTableStatistic.getDatabasedegree() != null ? configTableStatistic.getDatabasedegree() : dbDegree;
        if (tableSamplingPercentage < 0 || tableSamplingPercentage > 100) {
          throw new DBException("Invalid value '" + tableSamplingPercentage + "' for samplingpercentage on table '" + configTableStatistic.getName() + "'.  Valid values are 0 - 100, inclusive.");
        }

        if (tableDegree < 1) {
          throw new DBException("Invalid value '" + tableDegree + "' for databasedegree on table '" + configTableStatistic.getName() + "'.  Valid values are >= 1.");
        }
        // The table is looked up by its configured name in the data model's table map. A name that
        // is not there fails the whole call.
        AbstractTable table = _dataModel.getAbstractDBTablesByName().get(configTableStatistic.getName());
        if (table == null) {
          throw new DBException("Table '" + configTableStatistic.getName() + "' does not exist in the data model.  Database statistics overrides can only be specified for tables in the data model.");
        }
        TableStatisticsConfig tableConfig = new TableStatisticsConfig(configTableStatistic.getName(), tableSamplingPercentage, tableDegree, configTableStatistic.getActionType());
        dbConfig.addTableStatisticsConfig(tableConfig);
        for(Indexstatistics configIndexStatistic: configTableStatistic.getIndexstatistics()) {
          int indexSamplingPercentage = configIndexStatistic.getSamplingpercentage() != null ? configIndexStatistic.getSamplingpercentage() : tableSamplingPercentage;
          int indexDegree = configIndexStatistic.getDatabasedegree() != null ? configIndexStatistic.getDatabasedegree() : tableDegree;
          if (indexSamplingPercentage < 0 || indexSamplingPercentage > 100) {
            throw new DBException("Invalid value '" + indexSamplingPercentage + "' for samplingpercentage in index on table '" + tableConfig.getName() + "'.  Valid values are 1 - 100, inclusive.");
          }

          if (indexDegree < 1) {
            throw new DBException("Invalid value '" + indexDegree + "' for databasedegree in index on table '" + tableConfig.getName() + "'.  Valid values are >= 1.");
          }

          // keyColumnNames is filled by key position, not by list order. With three columns at
          // positions 3, 1 and 2, each name lands in slot position minus one. Positions must be 1
          // to n with no repeats, so once every column passes, all n slots are filled.
          List<Keycolumn> configKeyColumns = configIndexStatistic.getKeycolumns();
          String[] keyColumnNames = new String[configKeyColumns.size()];
          for (Keycolumn configKeyColumn : configKeyColumns) {
            int position = configKeyColumn.getKeyposition();
            if (position < 1 || position > configKeyColumns.size()) {
              throw new DBException("Invalid key position '" + position + "' for table '" + configTableStatistic.getName() + "', column '" + configKeyColumn.getName() +
                      "'.  Valid values are 1 - " + configKeyColumns.size() + ", inclusive.");
            }

            if(keyColumnNames[position -1] != null) {
              throw new DBException("Duplicate key position '" + position + "' for column '" + configKeyColumn.getName() + "' and '" + keyColumnNames[position -1] +
                      "' in table '" +  configTableStatistic.getName() + "', column '" + configKeyColumn.getName() + ".  Valid values are 1 - " + configKeyColumns.size() + ", inclusive.");
            }

            keyColumnNames[position -1] = configKeyColumn.getName();
          }
          // Looks for a column-based index whose key columns match the configured names in count
          // and order, ignoring case. foundIndex is set only when the inner loop reaches the last
          // column with no mismatch. A mismatch breaks out with foundIndex still false, so the
          // outer loop tries the next index. Configured (A, B) matches index (a, b) but not (b, a)
          // or (a, b, c). An empty column list never matches here, because the inner loop does not
          // run.
          boolean foundIndex = false;
          DBColumnBasedIndex[] columnBasedIndexes = table.getColumnBasedIndexes();
          for(DBColumnBasedIndex columnBasedIndex: columnBasedIndexes) {
            DBKeyColumn[] realKeyColumns = columnBasedIndex.getKeyColumns();
            if(realKeyColumns.length == keyColumnNames.length) {
              for(int keyCtr = 0; keyCtr < realKeyColumns.length; keyCtr++) {
                DBColumn realKeyColumn = realKeyColumns[keyCtr].getDbColumn();
                if(!realKeyColumn.getName().equalsIgnoreCase(keyColumnNames[keyCtr])) {
                  break;
                }
                if(keyCtr == realKeyColumns.length -1) {
                  foundIndex = true;
                }
              }
              if (foundIndex) {
                break;
              }
            }
          }
          // Fallback: when no column-based index matched and exactly one column is configured, the
          // table's primary key column also counts as a match.
          if(!foundIndex && table.getPrimaryKey() != null && keyColumnNames.length == 1) {
            String realKeyColumn = table.getPrimaryKey().getKeyColumn().getName();
            if (realKeyColumn.equalsIgnoreCase(keyColumnNames[0])) {
              foundIndex = true;
            }
          }

          if(!foundIndex) {
            // Builds a readable list such as "(A, B)" for the error message.
            StringBuilder keySB = new StringBuilder();
            keySB.append("(");
            for(int keyCtr = 0; keyCtr < keyColumnNames.length; keyCtr++) {
              if (keyCtr > 0) {
                keySB.append(", ");
              }
              keySB.append(keyColumnNames[keyCtr]);
            }
            keySB.append(")");
            throw new DBException("No matching index found for columns " + keySB.toString() + " on table " + configTableStatistic.getName());
          }
          IndexStatisticsConfig indexConfig = new IndexStatisticsConfig(keyColumnNames, indexSamplingPercentage, indexDegree);
          tableConfig.addIndexStatisticsConfig(indexConfig);
        }
        // Histograms take sampling and degree from the table level. Their bucket count falls back
        // to the defaultNumHistogramBuckets argument, and the resulting count must be at least 1.
        for(Histogramstatistics configHistogramStatistic: configTableStatistic.getHistogramstatistics()) {
          int histSamplingPercentage = configHistogramStatistic.getSamplingpercentage()!= null ? configHistogramStatistic.getSamplingpercentage() : tableSamplingPercentage;
          int histDegree = configHistogramStatistic.getDatabasedegree()!= null ? configHistogramStatistic.getDatabasedegree() : tableDegree;
          int numBuckets = configHistogramStatistic.getNumbuckets() != null ? configHistogramStatistic.getNumbuckets() : defaultNumHistogramBuckets;

          if (histSamplingPercentage < 0 || histSamplingPercentage > 100) {
            throw new DBException("Invalid value '" + histSamplingPercentage + "' for samplingpercentage in histogram '" + configHistogramStatistic.getName() + "' on table '" + tableConfig.getName() + "'.  Valid values are 1 - 100, inclusive.");
          }

          if (histDegree < 1) {
            throw new DBException("Invalid value '" + histDegree + "' for databasedegree in histogram '" + configHistogramStatistic.getName() + "'on table '" + tableConfig.getName() + "'.  Valid values are >= 1.");
          }

          if (numBuckets < 1) {
            throw new DBException("Invalid value '" + numBuckets + "' for numbuckets in histogram '" + configHistogramStatistic.getName() + "'on table '" + tableConfig.getName() + "'.  Valid values are >= 1.");
          }

          HistogramStatisticsConfig histogramConfig = new HistogramStatisticsConfig(configHistogramStatistic.getName(), histSamplingPercentage, histDegree, numBuckets);
          tableConfig.addHistogramStatisticsConfig(histogramConfig);
        }
      }
    } else {
      // With no statistics section, the DBStatisticsSupport defaults are used and there are no
      // table overrides.
      dbConfig = new DatabaseStatisticsConfig(DBStatisticsSupport.DEFAULT_SAMPLING_PERCENTAGE, DBStatisticsSupport.DEFAULT_DEGREE, DBStatisticsSupport.DEFAULT_NUM_APP_SERVER_THREADS, DBStatisticsSupport.DEFAULT_INCREMENTAL_UPDATE_THRESHOLD_PERCENT, defaultNumHistogramBuckets);
    }
    return dbConfig;
  }

  private void createDatabaseDDLOptionsConfig(Databaseddloptions ddlopts) {
    // Replaces any earlier DDL options with a fresh config for the current database type. When
    // options are given, it copies the database-wide compression types and then the per-table and
    // per-index options. Index entries are matched to a real index the same way as in
    // getDatabaseStatisticsConfig. Here, though, the matched index's name, or the primary key's
    // index name, is kept and used as the key under which the index options are stored. A null
    // argument, which createSecondarySupportObjects passes for H2, leaves only the empty
    // type-specific config.
    _dbDDLOptionsSupport = new DatabaseDDLOptionsConfig(_dbType);
    if(ddlopts != null){
      _dbDDLOptionsSupport.setTableCompressionType(ddlopts.getTableCompressiontype());
      _dbDDLOptionsSupport.setIndexCompressionType(ddlopts.getIndexCompressiontype());
      for(Databasetableddloptions tableddloption: ddlopts.getDatabaseTableDDLOptionsList()) {
        // A table name not found in the data model throws, which ends startup, since start()
        // reaches this through createSecondarySupportObjects.
        AbstractTable table = _dataModel.getAbstractDBTablesByName().get(tableddloption.getName());
        if (table == null) {
          throw new DBException("Table '" + tableddloption.getName() + "' does not exist in the data model.  Database statistics overrides can only be specified for tables in the data model.");
        }
        TableDDLOptionsConfig tableConfig = new TableDDLOptionsConfig(tableddloption.getName(), tableddloption);
        tableConfig.setTableCompressionType(tableddloption.getTableCompressiontype());
        tableConfig.setIndexCompressionType(tableddloption.getIndexCompressiontype());
        _dbDDLOptionsSupport.addTableDDLOptionsConfig(tableConfig);
        for(Databaseindexddloptions indexddloption: tableddloption.getIndexDLLOptionList()){
          List<Keycolumn> configKeyColumns = indexddloption.getKeycolumns();
          String[] keyColumnNames = new String[configKeyColumns.size()];
          // Same position-slot filling as for statistics. Key positions must be 1 to n, and a
          // position used twice is rejected.
          for (Keycolumn configKeyColumn : configKeyColumns) {
            int position = configKeyColumn.getKeyposition();
            if (position < 1 || position > configKeyColumns.size()) {
              throw new DBException("Invalid key position '" + position + "' for table '" + tableddloption.getName() + "', column '" + configKeyColumn.getName() +
                              "'.  Valid values are 1 - " + configKeyColumns.size() + ", inclusive.");
            }
            if(keyColumnNames[position -1] != null) {
              throw new DBException("Duplicate key position '" + position + "' for column '" + configKeyColumn.getName() + "' and '" + keyColumnNames[position -1] +
                              "' in table '" +  tableddloption.getName() + "', column '" + configKeyColumn.getName() + ".  Valid values are 1 - " + configKeyColumns.size() + ", inclusive.");
            }
            keyColumnNames[position -1] = configKeyColumn.getName();
          }
          boolean foundIndex = false;
          String foundIndexName = null;
          DBColumnBasedIndex[] columnBasedIndexes = table.getColumnBasedIndexes();
          for(DBColumnBasedIndex columnBasedIndex: columnBasedIndexes) {
            DBKeyColumn[] realKeyColumns = columnBasedIndex.getKeyColumns();
            if(realKeyColumns.length == keyColumnNames.length) {
              for(int keyCtr = 0; keyCtr < realKeyColumns.length; keyCtr++) {
                DBColumn realKeyColumn = realKeyColumns[keyCtr].getDbColumn();
                if(!realKeyColumn.getName().equalsIgnoreCase(keyColumnNames[keyCtr])) {
                  break;
                }
                if(keyCtr == realKeyColumns.length -1) {
                  foundIndex = true;
                }
              }
              if (foundIndex) {
                // The name is taken from whichever index matched first, in the order
                // getColumnBasedIndexes returns them.
                foundIndexName = columnBasedIndex.getName();
                break;
              }
            }
          }
          if(!foundIndex && table.getPrimaryKey() != null && keyColumnNames.length == 1) {
            String realKeyColumn = table.getPrimaryKey().getKeyColumn().getName();
            if (realKeyColumn.equalsIgnoreCase(keyColumnNames[0])) {
              foundIndex = true;
              // For a match on the primary key, the key is the primary key's index name, not a
              // column-based index name.
              foundIndexName = table.getPrimaryKey().getIndexName();
            }
          }
          if(!foundIndex) {
            StringBuilder keySB = new StringBuilder();
            keySB.append("(");
            for(int keyCtr = 0; keyCtr < keyColumnNames.length; keyCtr++) {
              if (keyCtr > 0) {
                keySB.append(", ");
              }
              keySB.append(keyColumnNames[keyCtr]);
            }
            keySB.append(")");
            throw new DBException("No matching index found for columns " + keySB.toString() + " on table " + tableddloption.getName());
          }
          IndexDDLOptionsConfig indexConfig = new IndexDDLOptionsConfig(foundIndexName, keyColumnNames, indexddloption);
          indexConfig.setIndexCompressionType(indexddloption.getIndexCompressionType());
          // The options are stored under the resolved index name, not under the configured column
          // list.
          tableConfig.addIndexDDLOptionsConfig(foundIndexName, indexConfig);
        }
      }
    }
  }

  @Override
  public boolean isUsingUnicodeColumns() {
    // Returns the configured flag, not what the database columns really use.
    // checkForUnicodeColumns compares the two during start.
    return _dbConfig.isUnicodecolumns();
  }

  @Override
  public String getSchemaVersion() {
    return _schemaVersion;
  }

  @Override
  public String getSchemaName(){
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
  public DBCatalogSupport getDBCatalogSupport(){
    return _dbCatalogSupport;
  }

  @Override
  public DBStatisticsSupport getDBStatisticsSupport(){
    return _dbStatisticsSupport;
  }

  @Override
  public DatabaseDDLOptionsConfig getDatabaseDDLOptionsConfig(){
    return _dbDDLOptionsSupport;
  }

  @Override
  public DBType getDBType() {
    return _dbType;
  }

  /**
   * Retrieve the current time from the database.
   *
   * @return the date from the database
   */
  @Override
  public Date getCurrentTimeFromDatabase() {
    // Before createBootstrapSupportObjects has run there is no support object, so the system clock
    // is used instead of a database query.
    if (getDBSupport() == null) {
      return PLDependencies.getSystemClock().getDateTime();
    }

    // forced to use arrays coz cannot change value of Date object inside anon class
    final Date[] dbNowResult = new Date[1];

    // Runs the database-specific current-timestamp select in its own bootstrap transaction and
    // takes the first column of the first row. The query is expected to return at least one row.
    GWRunnable operation = new GWRunnable() {
      public void run() {
        String sql = getDBSupport().getSelectCurrentTimestampSQL();
        List<Object[]> results = read(new Class[]{Timestamp.class}, sql);
        dbNowResult[0] = (Date) results.get(0)[0];
      }
    };

    // create a bootstrap transaction, to include our database op 'n such
    BootstrapTransaction tx = new BootstrapTransaction(operation);
    try {
      ServerDependencies.getTransactionManager().execute(tx);
    }
    catch (TransactionException e) {
      // A failed transaction is rethrown as DBException, so callers see one exception type.
      throw new DBException(e.toString(), e);
    }

    // well, did the op succeed? unpack my Date object and all should be well
    return dbNowResult[0];
  }


  @Override
  public int getIntegerParameterValueFromDBConfig(String parameterName, int defaultValue) {
    // Scans the configured params in order. The first one whose name matches exactly wins, and
    // later duplicates are ignored. A missing name returns defaultValue. A value that is present
    // but not numeric throws rather than falling back: "42" gives 42, "4x" throws DBException.
    int value = defaultValue;
    for (Param param : _dbConfig.getParams()) {
      if (param.getName().equals(parameterName)) {
        String strValue = param.getValue();
        try {
          value = Integer.parseInt(strValue);
        }
        catch (NumberFormatException nfe) {
          throw new DBException("Invalid integer value '" + strValue + "' for parameter '" + parameterName + "'");
        }
        break;
      }
    }
    return value;
  }

  @Override
  public boolean getBooleanParameterValueFromDBConfig(String parameterName, boolean defaultValue) {
    // Boolean.parseBoolean does not throw. Anything other than "true" (in any case) gives false,
    // so a present but misspelled value yields false, not defaultValue.
    boolean value = defaultValue;
    for (Param param : _dbConfig.getParams()) {
      if (param.getName().equals(parameterName)) {
        String strValue = param.getValue();
        value = Boolean.parseBoolean(strValue);
        break;
      }
    }
    return value;
  }

  @Override
  public String getStringParameterValueFromDBConfig(String parameterName, String defaultValue) {
    // First exact name match wins. The configured value is returned as it is, and defaultValue is
    // used only when no param has that name.
    String value = defaultValue;
    for (Param param : _dbConfig.getParams()) {
      if (param.getName().equals(parameterName)) {
        value = param.getValue();
        break;
      }
    }
    return value;
  }

  @Override
  public boolean createForeignKeyConstraints() {
    // The same flag decides whether deleteAllBeans reverses its table order.
    return _dbConfig.isAddforeignkeys();
  }

  @Override
  public ConnectionPool getConnectionPool() {
    return _connectionPool;
  }

  public void resetConnectionFactory() {
    // Closes the current pool and ignores any failure while closing. It then drops the pool so the
    // next loadConnectionPool call builds a new one from ConnectionPoolFactory.
    if (_connectionPool != null) {
      try {
        _connectionPool.close();
      }
      catch (Exception e) {
        // do nothing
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

  public void setUpgradeKeyGenerator() {
    // Installs an UpgradeKeyGenerator. A later setDefaultKeyGenerator call, as made by start() and
    // reset(), replaces it.
    setKeyGenerator(new UpgradeKeyGenerator());
  }

  public void setDefaultKeyGenerator() {
    // Builds a distributed key generator whose range sizes come from the system configuration.
    // start() calls this after the upgrade step and reset() calls it again.
    DistributedKeyGenerator generator = new DistributedKeyGenerator(
        new DistributedKeyRangeAllocator(),
        new KeyRangeSizeMapFromConfig(ServerDependencies.getSystemConfiguration()));

    setKeyGenerator(generator);
  }

  private void setKeyGenerator(KeyGenerator keyGenerator) {
    _keyGenerator = keyGenerator;
  }

  @Override
  public Integer selectInteger(String sql) {
    // Every helper below pushes a profiler frame and pops it in finally, so a failing query still
    // leaves the profiler stack balanced.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SELECT_INTEGER_TAG);
    try {
      ResultSetHandler<Integer> rsHandler = new SimpleIntHandler();
      // Runs the SQL with no bind values through the first-row handler. The result is the first
      // integer collected, or null when the query returned no row.
      executeQuery(new PreparedSelectFirstRowByADTValuePairListHandler(sql, Collections.EMPTY_LIST), rsHandler);
      List<Integer> results = rsHandler.getResults();
      if (results.isEmpty()) {
        return null;
      } else {
        return results.get(0);
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void read(ResultSetHandler rsHandler, String sql) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_HANDLER_TAG);
    try {
      // No bind values are passed. Rows go straight to the caller's handler, which keeps them.
      executeQuery(new PreparedSelectByADTValuePairListHandler(sql, Collections.EMPTY_LIST, 10), rsHandler);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void read(ResultSetHandler rsHandler, PreparedSelectStatementHandler stmtHandler) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_HANDLER_TAG);
    try {
      executeQuery(stmtHandler, rsHandler);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private JdbcType[] toJdbcTypes(Class<?>[] classes){
    // A null entry in classes stays null in the result instead of being mapped to a JdbcType.
    JdbcType[] dataTypes = new JdbcType[classes.length];
    for(int i = 0; i < classes.length; i++){
      Class<?> clazz = classes[i];
      if(clazz != null){
        dataTypes[i] = JdbcType.valueOf(clazz);
      }
    }
    return dataTypes;
  }

  private JdbcType[][] toJdbcTypes(Class<?>[][] classes){
    // Maps each inner array on its own, keeping the outer order so it lines up with the stored
    // procedure's result sets.
    JdbcType[][] dataTypes = new JdbcType[classes.length][];
    for(int i = 0; i < classes.length; i++){
      dataTypes[i] = toJdbcTypes(classes[i]);
    }
    return dataTypes;
  }

  @Override
  public List<Object[]> read(Class[] types, String sql) {
    return read(toJdbcTypes(types), sql);
  }

  @Override
  public List<Object[]> read(JdbcType[] types, String sql) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_TYPES_TAG);
    try {
      // GenericRowHandler turns each row into an Object[] using the given column types in order.
      // The list it collects is returned.
      ResultSetHandler<Object[]> rsHandler = new GenericRowHandler(types);
      executeQuery(new PreparedSelectByADTValuePairListHandler(sql, Collections.EMPTY_LIST, 10), rsHandler);
      return rsHandler.getResults();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public List<Object[]> read(Class[] types, final PreparedSelectStatementHandler stmtHandler) {
    return read(toJdbcTypes(types), stmtHandler);
  }

  @Override
  public List<Object[]> read(final JdbcType[] types, final PreparedSelectStatementHandler pssh) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_TYPES_TAG);
    try {
      ResultSetHandler<Object[]> rsHandler = new GenericRowHandler(types);
      executeQuery(pssh, rsHandler);
      return rsHandler.getResults();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public List<Object[]>[] call(Class[][] types, String sql) {
    return call(toJdbcTypes(types), sql);
  }

  @Override
  public List<Object[]>[] call(JdbcType[][] types, String sql) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.READ_TYPES_TAG);
    try {
      // Makes one handler per expected result set. The procedure's result sets are routed to the
      // handlers by position, and the returned array has the same length and order as types. For
      // example, two type arrays give an array of two row lists.
      ResultSetHandler[] rsHandlers = new ResultSetHandler[types.length];
      for (int ctr = 0; ctr < types.length; ctr++) {
        rsHandlers[ctr] = new GenericRowHandler(types[ctr]);
      }
      executeStoredProcedure(sql, rsHandlers);

      List<Object[]>[] results = new List[types.length];
      for (int ctr = 0; ctr < types.length; ctr++) {
        results[ctr] = rsHandlers[ctr].getResults();
      }
      return results;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public int executeSingleStatementTransaction(String sql, boolean useCallableStatement, boolean disableEscapeProcessing) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXECUTE_SINGLE_TAG);
    try {
      // Unlike the read helpers, this uses whatever connection is active on the current thread,
      // without reserving a read-only one here.
      return ConnectionHandlerFactory.getActiveConnection().executeSingleStatementTransaction(sql, useCallableStatement, disableEscapeProcessing);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public int executeSingleStatementTransaction(String sql, boolean useCallableStatement) {
    return executeSingleStatementTransaction(sql, useCallableStatement, false);
  }

  @Override
  public int update(String sql) {
    return update(sql, false);
  }
  
  public int update(String sql, boolean disablefEscapeProcssing) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.UPDATE_TAG);
    try {
      // Returns the update count from the active connection. The two-argument form lets a caller
      // switch off JDBC escape processing.
      return ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql, disablefEscapeProcssing);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void deleteAllBeans(IEntityType[] eits) {

    // Expects a non-empty array of entity types.
    Assert.check (eits.length > 0 ? null : " eits is empty");

    Comparator<IEntityType> comparator = DatabaseDependencies.getSafeOrderingTypeComparator();
    // Sorts the caller's array in place with the comparator from DatabaseDependencies, so the
    // caller sees the new order afterwards. Tables are then deleted in that order, or in reverse
    // when foreign keys are created.
    Arrays.sort(eits, comparator);

    DBTable[] dbTables = new DBTable[eits.length];

    for (int ctr = 0; ctr < dbTables.length; ctr++) {
      dbTables[ctr] = _dataModel.getDBTable(eits[ctr]);
    }
    
    // when foreign keys are created, reverse the table order before deleting
    boolean reverse = _dbConfig.isAddforeignkeys();
    if(reverse){
      // Reverses in place by swapping ends toward the middle. For five tables [A, B, C, D, E], mid
      // is 2, and the swaps (0,4) and (1,3) give [E, D, C, B, A]. The middle element of an
      // odd-length array stays where it is.
      int mid = dbTables.length / 2;
      int last = dbTables.length - 1;
      for(int index = 0; index < mid; index++){
        DBTable tmp = dbTables[last - index];
        dbTables[last - index] = dbTables[index];
        dbTables[index] = tmp;
      }
    }
    
    for(DBTable dbTable : dbTables) {
      dbTable.deleteAll();
    }
  }

  @Override
  public boolean shouldCacheConnections () {
    return _shouldCacheConnections;
  }

  @Override
  public boolean isUpgrading() {
    // True only while upgradeIfRequired is between deciding an upgrade is needed and its finally
    // block.
    return _upgrading;
  }

  @Override
  public boolean isRequiredUpgrade() {
    return _requiredUpgrade;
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
  public boolean isStartedFromEmptyDB() {
    return _startedFromEmptyDB;
  }

  @Override
  public void setStartedFromEmptyDB(boolean staratedFromEmptyDB) {
    _startedFromEmptyDB = staratedFromEmptyDB;
  }

  public void resetAwaitingUpgrade() {
  }

  /**
   * Is the shadowing system up to date?
   *
   * @return True if up to date
   */
  @Override
  public boolean isShadowTablesUpToDate() {
    // _upgrader is created in upgradeIfRequired, so this needs start() to have reached the upgrade
    // step.
    return _upgrader.isShadowTablesUpToDate();
  }

  private void executeQuery(PreparedSelectStatementHandler stmtHandler, ResultSetHandler rsHandler) {
    // The read-only reservation is released in finally, so it is given back even when the query or
    // the handler throws.
    ConnectionHandlerFactory.reserveForReadOnly();
    try {
      ConnectionHandlerFactory.getActiveConnection().executeQuery(stmtHandler, rsHandler);
    } finally {
      ConnectionHandlerFactory.release();
    }
  }

  private void executeStoredProcedure(String sql, ResultSetHandler[] rsHandlers) {
    // Same reserve-and-release pattern as executeQuery, so stored procedure calls also run on a
    // reserved read-only connection.
    ConnectionHandlerFactory.reserveForReadOnly();
    try {
      ConnectionHandlerFactory.getActiveConnection().executeStoredProcedure(sql, rsHandlers);
    } finally {
      ConnectionHandlerFactory.release();
    }
  }


  /**
   * Triggers an upgrade if required
   *
   * @return true if the current version is upgraded by this
   * method; false if the upgrade was unnecessary
   */
  private synchronized boolean upgradeIfRequired() throws GWLifecycleException {
    // Builds a new Upgrader with the verify-schema setting and asks whether the schema is current.
    // When current, callbacks get upgradeNotRequired and the method returns false. Otherwise
    // _requiredUpgrade is set and callbacks run before the upgrade. The upgrade then goes ahead
    // only on a batch server with autoupgrade on and the cluster upgrade lock held.
    _upgrader = new Upgrader(_dbConfig.isVerifyschema());
    PLLoggerCategory.SERVER_RUNLEVEL.info("Checking if existing database version is current...");

    // detect if there is an error that requires an upgrade
    boolean isSchemaCurrent;
    try {
      isSchemaCurrent = _upgrader.isSchemaCurrent();
    } catch (UpgradeException ex) {
      // rethrow this exception if no UpgradeCallback handled the error
      if (notifySchemaError()) {
        throw ex;
      }
      isSchemaCurrent = false;
    }
    if (isSchemaCurrent) {
      notifyUpgradeNotRequired(_upgrader.getCurrentSchemaVersion());
      return false;
    }

    _requiredUpgrade = true;

    // If any callback reports a change, a new Upgrader is built and isSchemaCurrent is run again,
    // so the upgrader that calls upgrade() has looked at the schema after the callbacks ran.
    if (notifyBeforeUpgrade(_upgrader.getCurrentSchemaVersion(), _upgrader.getTargetSchemaVersion())) {
      // something changed during the callback, re-examine the current schema version
      // and proceed accordingly
      _upgrader = new Upgrader(_dbConfig.isVerifyschema());
      PLLoggerCategory.SERVER_RUNLEVEL.info("Checking if existing database version is current...");
      _upgrader.isSchemaCurrent();  // result is not used
    }
    // From here to the finally block isUpgrading() reports true, including while the batch server
    // and autoupgrade checks fail.
    _upgrading = true;

    // the upgrade process might throw exceptions
    boolean upgradeLock = false;
    try {
      // if we are not allowed to upgrade but an upgrade is required, then bail early
      if (!(InitTab.getInstance().getEnvironment().isBatchServer())) {
        throw new GWLifecycleException("Database version is not current, and server is not able to upgrade.\nPlease upgrade the database using the batch server.");
      }

      if (!_dbConfig.isAutoupgrade()) {
        throw new GWLifecycleException("Database requires upgrade but the server is not configured to perform automatic upgrades.\nPlease set 'autoupgrade' to true in the configuration and restart the server");
      }

      // We may be in a cluster, and may be running in parallel with another batch server
      upgradeLock = ServerDependencies.getDistributedLockManager().tryToObtainLock(DistributedLock.UPGRADE_LOCK);
      if (!upgradeLock) {
        throw new GWLifecycleException("Database version is not current, and server is not able to upgrade.  Are their two batch servers in the cluster trying to upgrade?");
      }

      _upgrader.upgrade();
      // Callbacks hear afterUpgrade only when upgrade() returned without throwing.
      notifyAfterUpgrade(_upgrader.getTargetSchemaVersion());

    } catch (Exception upgradeFault) {
      throw new GWLifecycleException("Error upgrading database", upgradeFault);
    } finally {
      // The lock is released only if this call obtained it, so a failed tryToObtainLock does not
      // release a lock held by another server.
      _upgrading = false;
      if (upgradeLock) {
        ServerDependencies.getDistributedLockManager().releaseLock(DistributedLock.UPGRADE_LOCK);
      }
    }

    return true;
  }

  public void checkDatabaseConsistency() {
    // Controlled by the database checker flag. When it is on, the data model's consistency check
    // runs with the arguments shown and a description of why it runs.
    if (!(_dbConfig.isChecker())) {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Skipping database consistency check...");
      return;
    }

    getDataModel().checkDatabaseConsistency(false, null, null, "Run consistency checks at database startup. ");
  }

  @Override
  public void reset() throws GWLifecycleException {
    try {
      // Needs the pool that start() loads. A DBException while disconnecting is ignored, and the
      // consistency check and a new default key generator still follow.
      getConnectionPool().disconnectFromDatabase();
    }
    catch (DBException dbe) {
      // ignored so that the reset can continue
    }
    checkDatabaseConsistency();
    setDefaultKeyGenerator();
  }

  public long getStartTime() {
    return _startTime;
  }

  public void start() throws GWLifecycleException {

    // Resets the per-start flags before any work. _started is set only at the very end, so any
    // exception leaves _starting true and _started false.
    _starting = true;
    _requiredUpgrade = false;
    _startedFromEmptyDB = false;

    // Must come first: _dbType and _upgraderConfiguration are set here, and the support objects
    // built next depend on them.
    readDatabaseConfig();
    // The schema version string is the data model minor version from the metadata checksum: a
    // minor version of 7 gives "7".
    _schemaVersion = String.valueOf(PLDependencies.getMetadataChecksumCalculator().getChecksum().getDatamodelMinorVersion());

    // Notify listeners that database start is about to happen.
    notifyDatabaseStart();

    _startTime = PLDependencies.getSystemClock().currentTimeMillis();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Starting database " + _dbConfig.getName());
    
    // Bootstrap support must exist before the connection checks below, since they call _dbSupport.
    createBootstrapSupportObjects(_dbConfig);
    
    // On the first start this creates the pool. On a later start it keeps the existing pool and
    // only disconnects it.
    loadConnectionPool();

    verifyDatabaseIsUp();
    
    PLLoggerCategory.SERVER_DATABASE.info("Validating main database connections have all required properties");

    //Verify the database and all connections have all required properties
    verifyDatabaseAndConnections(_connectionPool);

    // Runs only after both validation steps succeed.
    _dbSupport.initDBStatus();

    try {
      PLDependencies.getSystemClock().preUpgradeStart();
    }
    catch (Exception e) {
      throw new GWLifecycleException("Error starting system clock", e);
    }

    try {
      // Uses internal IDs from 0 and external IDs from START_EXTERNAL_TYPEKEY_IDS.
      loadTypeKeyIdResolver();  // must load before upgrade
    }
    catch (TransactionException e) {
      throw new GWLifecycleException("Unable to resolve TypeKey ids", e);
    }

    // Connections may be cached from here on.
    _shouldCacheConnections = true;
    
    try {
      // The schema name comes from a catalog query, so it needs both the catalog support and a
      // working pool.
      _schemaName = findSchemaName();
    }
    catch (TransactionException e) {
      throw new GWLifecycleException("Unable to get schema name", e);
    }
    
    // Must set this before the upgrades occur
    _dataModel = new StandardDataModel();
    // Must come before createSecondarySupportObjects, because the DDL options look up tables in
    // the data model and fail on unknown names.
    _dataModel.initialize();

    // Must create the support objects before initializing the upgrader
    createSecondarySupportObjects();

    //check for unicode data type usage compatibility
    checkForUnicodeColumns();

    // Do the upgrade if required
    upgradeIfRequired();
    
    // set the default key generator
    setDefaultKeyGenerator();

    // db consistency check unless started from an empty database
    if (!_startedFromEmptyDB) {
      checkDatabaseConsistency();
    }

    // Compile and instantiate the TableGroups.
    TableGroups.init();

    // Finally, also mark the system as started so that other affected
    // subsystems can assume everything's peachy keen
    _started = true; 
    // Cleared only after every step succeeded.
    _starting = false;

    PLLoggerCategory.SERVER_RUNLEVEL.info("Database started");
  }

  public SystemParameter getSystemParameter(String parameterName) {
    SystemParameter systemParameter = null;
    // Guard against NPE in case database starts successfully, but upgrade
    // still fails, whereby systemParameter table is not yet available.
    if ((_dbCatalogSupport != null) && _dbCatalogSupport.tableExists(TableMetadata.getTableName(SystemParameter.TYPE.get()))) {
      Query<SystemParameter> q = new QueryImpl<SystemParameter>(SystemParameter.TYPE.get());
      q.getPrimaryTableObject().getRestriction().compareEquals(SystemParameter.NAME_PROP.get(), parameterName, false);
      systemParameter = q.getProcessor().getOnlyResult();
    }
    return systemParameter;
  }


  private void checkForUnicodeColumns() throws GWLifecycleException {
    // Runs only for databases whose support reports Unicode column support. A mismatch in either
    // direction between the column types in use and the configured flag fails startup. When the
    // catalog cannot tell (null), no check is made and only the log line is written.
    if (_dbSupport.supportsUnicodeColumns()) {
      Boolean unicodeColumnsInUse = areUnicodeColumnsInUse();
      boolean unicodeColumnsConfigured = isUsingUnicodeColumns();
      if (unicodeColumnsInUse != null) {
        if (unicodeColumnsInUse && !unicodeColumnsConfigured) {
          throw new GWLifecycleException("Database Unicode (nvarchar) column datatypes in use, but database " +
                  "unicodecolumns property not configured.");
        }
        if (!unicodeColumnsInUse && unicodeColumnsConfigured) {
          throw new GWLifecycleException("Database non-Unicode (varchar) column datatypes in use, but database " +
                  "unicodecolumns property configured.");
        }
      }
      PLLoggerCategory.SERVER_DATABASE.info("Unicode columns " + (isUsingUnicodeColumns() ? "" : "not ") + "being used.");
    }
  }

  private Boolean areUnicodeColumnsInUse() throws GWLifecycleException {
    // The Boolean may come back null when the catalog support cannot decide.
    // checkForUnicodeColumns treats null as "skip the check".
    final Boolean[] unicodeColumnsInUse = new Boolean[1];
    try {
      ServerDependencies.getTransactionManager().execute(
              new BootstrapTransaction(new GWRunnable() {
                public void run() throws GWLifecycleException {
                  unicodeColumnsInUse[0] = _dbCatalogSupport.areUnicodeColumnsUsed();
                }
              })
      );
    }
    catch (TransactionException e) {
      throw new GWLifecycleException("Error occurred while determining if database is using Unicode columns", e);
    }
    return unicodeColumnsInUse[0];
  }

  public void loadConnectionPool() {
    // Only the first call builds a pool. Later calls keep the same pool object and disconnect it.
    if (_connectionPool == null) {
      _connectionPool = ConnectionPoolFactory.getConnectionPool(getTargetDb());
    }
    else {
      _connectionPool.disconnectFromDatabase();
    }
  }

  private ITargetDB getTargetDb() {
    // InitTab decides whether the test or main JDBC target is used.
    return InitTab.shouldUseTestJDBCUrl() ? ConnectionPoolFactory.TargetDB.TEST : ConnectionPoolFactory.TargetDB.MAIN;
  }

  public void loadTypeKeyIdResolver() throws TransactionException {
    loadTypeKeyIdResolver(0, START_EXTERNAL_TYPEKEY_IDS);
  }

  public void loadTypeKeyIdResolver(final int startInternal, final int startExternal) throws TransactionException {
    // Builds the resolver inside a bootstrap transaction from the typelist names known to
    // MetadataLoader. The field is assigned only after execute returns, so a TransactionException
    // leaves the previous resolver in place.
    final DBTypeKeyIDResolver[] resolver = new DBTypeKeyIDResolver[1];

    // Create an operation that the *BootstrapTransaction* will actually call
    // back on, which does actual real work
    GWRunnable operation = new GWRunnable() {
      public void run() {
        resolver[0] = new DBTypeKeyIDResolver(startInternal, startExternal,
            MetadataLoader.getInstance().getTypelistNames());
      }
    };

    // Create a bootstrap transaction, to include our database op 'n such.
    ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));

    // Assign new resolver once (ha!) it exists
    setTypeKeyIdResolver(resolver[0]);
  }

  private void readDatabaseConfig() {
    // Caches the database config element and type first. _dbType must be set before the next step,
    // because the default encryption commit size depends on it. The optional upgrade element then
    // overrides the defaults. Encryption commit size changes only when it is present, and the
    // other upgrade settings are copied as they are.
    _dbConfig = ServerDependencies.getSystemConfiguration().getDatabase();
    _dbType = DBType.getType(_dbConfig.getDbtype());
    _upgraderConfiguration = UpgraderConfiguration.getDefaultConfiguration(getDefaultEncryptionCommitSize());
    Upgrade upgrade = _dbConfig.getUpgrade();
    if (upgrade != null) {
      if (upgrade.getEncryptioncommitsize() != null) {
        _upgraderConfiguration.setEncryptionCommitSize(upgrade.getEncryptioncommitsize());
      }
      _upgraderConfiguration.setOracleMarkColumnsUnused(upgrade.isOracleMarkColumnsUnused());
      _upgraderConfiguration.setSqlServerCreateIndexSortInTempDB(upgrade.isSqlServerCreateIndexSortInTempDB());
      _upgraderConfiguration.setCreateIndexInParallel(upgrade.getCreateIndexInParallel());
      _upgraderConfiguration.setPhaseDBMSDumpThreshold(upgrade.getCustomstatementDbmsperfinfothreshold());
      _upgraderConfiguration.setAllowUnloggedOperations(upgrade.isAllowUnloggedOperations());
      Versiontriggers versiontriggers = upgrade.getVersiontriggers();
      if (versiontriggers != null) {
        _upgraderConfiguration.setVersionTriggerDBMSDumpThreshold(versiontriggers.getDbmsperfinfothreshold());
        _upgraderConfiguration.setDefaultDegreeOfParallelismForInsertSelects(versiontriggers.getDegreeofparallelismforinsertselects());
        // Adds one VersionTriggerConfiguration per configured trigger, in configuration order.
        for (Versiontrigger versiontriggerelement : versiontriggers.getVersiontriggers()) {
          _upgraderConfiguration.addVersionTriggerConfiguration(new VersionTriggerConfiguration(versiontriggerelement.getName(),
              versiontriggerelement.isRecordcounters(),
              versiontriggerelement.isExtendedquerytracingenabled(),
              versiontriggerelement.isQueryoptimizertracingenabled(),
              versiontriggerelement.getUpdatejoinhintbody()));
        }
      }
    }
  }

  /**
   * Gets the default encryption commit size, dependent on the database type
   *
   * @return the default encryption commit size for the database type
   */
  @Override
  public int getDefaultEncryptionCommitSize() {
    // Needs _dbType to be set by readDatabaseConfig. A type that is none of H2, Oracle or SQL
    // Server throws DBException.
    if (_dbType.isH2()) {
      return H2Support.getDefaultEncryptionCommitSize();
    }
    else if (_dbType.isOracle()) {
      return OracleSupport.getDefaultEncryptionCommitSize();
    }
    else if (_dbType.isSQLServer()) {
      return MicrosoftSupport.getDefaultEncryptionCommitSize();
    }

    throw new DBException("Unknown database type, unable to create an appropriate Database instance.");
  }

  private void setTypeKeyIdResolver(DBTypeKeyIDResolver typeKeyIdResolver) throws TransactionException {
    this._typeKeyIDResolver = typeKeyIdResolver;
  }

  private String findSchemaName() throws TransactionException {
    // Runs the catalog's current-schema SQL in a bootstrap transaction and returns the first
    // column of the first row.
    final String[] schemaName = new String[1];
    GWRunnable operation = new GWRunnable() {
      public void run() {
        String getSchemaSQL = _dbCatalogSupport.getCurrentSchemaSQL();
        List<Object[]> results  = StandardDatabase.this.read(new Class[]{String.class}, getSchemaSQL);
        Object[] rows = results.get(0);
        schemaName[0] = (String) rows[0];
      }
    };
    // create a bootstrap transaction, to include our database op 'n such
    ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
    return schemaName[0];

  }

  private void verifyDatabaseIsUp()
      throws GWLifecycleException {
    // invoke support's database-server validation routine
    try {
      // Runs the database-specific reachability check in a bootstrap transaction. A failure is
      // logged at debug level and rethrown as a lifecycle error that ends startup.
      GWRunnable operation = new GWRunnable() {
        public void run() throws Exception {
          _dbSupport.verifyDatabaseIsUp();
        }
      };

      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
    }
    catch (TransactionException te) {
      PLLoggerCategory.SERVER_DATABASE.debug("Unable to connect to database. Please check the connection: " + te.getMessage());
      throw new GWLifecycleException("Unable to connect to database. Please check the connection.", te);
    }
  }

  public void verifyDatabaseAndConnections(final ConnectionPool connPool)
      throws GWLifecycleException {
    // invoke support's database-server validation routine
    try {
      // Checks database and driver versions first, then the connections. Either check returning
      // false throws inside the transaction. The pool is a parameter, so a pool other than the
      // main one can be validated the same way.
      GWRunnable operation = new GWRunnable() {
        public void run() throws Exception {
          if (!_dbSupport.validateDatabaseAndDriverVersions(connPool)) {
            throw new GWLifecycleException("Unable to validate database or JDBC driver version");
          }
          if (!_dbSupport.validateDatabaseAndConnections(connPool)) {
            throw new GWLifecycleException("Unable to validate connection from database. Please check all messages and reconfigure.");
          }
        }
      };

      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
    }
    catch (TransactionException te) {
      throw new GWLifecycleException("Unable to validate connection from database. Please check all messages and reconfigure.", te);
    }
  }

  private void createBootstrapSupportObjects(com.elnovio.pl.system.server.config.Database dbConfig) {


    // Each catalog support gets the tablespace settings and the upgrader configuration, so
    // readDatabaseConfig must already have built _upgraderConfiguration.
    boolean autoCreateTableSpaces = dbConfig.isAutomaticallycreatetablespaces();
    List<Tablespacemapping> mappings = dbConfig.getTablespacemappings();

    // Create the database-specific support objects
    if (_dbType.isSQLServer()) {
      _dbSupport = new MicrosoftSupport();
      _dbCatalogSupport = new MicrosoftCatalogSupport(autoCreateTableSpaces, mappings, _upgraderConfiguration);
    }
    else if (_dbType.isOracle()) {
      _dbSupport = new OracleSupport();
      _dbCatalogSupport = new OracleCatalogSupport(autoCreateTableSpaces, mappings, _upgraderConfiguration);
    }
    else if (_dbType.isH2()) {
      _dbSupport = new H2Support();
      _dbCatalogSupport = new H2CatalogSupport(autoCreateTableSpaces, mappings, _upgraderConfiguration);
    }
    else {
      throw new DBException("Unknown database type, unable to create an appropriate Database instance.");
    }
  }

  private void createSecondarySupportObjects() {
    // Each statistics support gets this instance. H2 gets an empty DDL options config, while
    // Oracle and SQL Server get their own configured options.
    switch (_dbType) {
      case H2:
        _dbStatisticsSupport = new H2DBStatisticsSupport(this);
        createDatabaseDDLOptionsConfig(null);
        break;
      case ORACLE:
        _dbStatisticsSupport = new OracleDBStatisticsSupport(this);
        createDatabaseDDLOptionsConfig(_dbConfig.getOracleDDLOptions());
        break;
      case SQL_SERVER:
        _dbStatisticsSupport = new MicrosoftDBStatisticsSupport(this);
        createDatabaseDDLOptionsConfig(_dbConfig.getSqlserverDDLOptions());
        break;
      default:
        throw new DBException("Unknown database type, unable to create an appropriate Database instance.");
    }
  }
  


  public void stop() throws GWLifecycleException {
    // Needs a loaded pool. It clears the caching flag and _started but leaves the pool object in
    // place, so a later start() reuses it through loadConnectionPool.
    PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping database");

    // Shut down the connection to the database
    _connectionPool.disconnectFromDatabase();

    // make sure connections aren't reused in case database is set from test to normal by another
    // thread
    _shouldCacheConnections = false;
    _started = false;

    PLLoggerCategory.SERVER_RUNLEVEL.info("Stopped database");
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // UpgradeCallback notification services

  /**
   * Register a callback to be notified during the upgrade process
   *
   * @param callback the callback to add
   */
  public static void addCallback(UpgradeCallback callback) {
    // The list is static and shared, and callbacks are notified in the order they were added.
    _callbacks.add(callback);
  }

  /**
   * Unregister a callback from being notified during the upgrade process
   *
   * @param callback the callback to remove
   */
  public static void removeCallback(UpgradeCallback callback) {
    _callbacks.remove(callback);
  }

  /**
   * Dispatches to all listening callbacks
   *
   * @param currentSchemaVersion the version of the schema that is about to be upgraded
   * @param targetSchemaVersion  the version of the schema that we are upgrading to
   * @return true if something changed during any callback that
   *         would require the system to rebuild its upgrader
   *         to accurately report the current version
   */
  public boolean notifyBeforeUpgrade(SchemaVersion currentSchemaVersion, SchemaVersion targetSchemaVersion) {
    // The non-short-circuit |= calls every callback even after one has returned true. The result
    // is true if any callback reported a change.
    boolean thingsChanged = false;
    for (UpgradeCallback callback : _callbacks) {
      thingsChanged |= callback.beforeUpgrade(currentSchemaVersion, targetSchemaVersion);
    }
    return thingsChanged;
  }

  /**
   * Dispatches to all listening callbacks
   *
   * @param currentSchemaVersion the version of the schema that was upgraded to
   */
  public void notifyAfterUpgrade(SchemaVersion currentSchemaVersion) {
    for (UpgradeCallback callback : _callbacks) {
      callback.afterUpgrade(currentSchemaVersion);
    }
  }

  /**
   * Dispatches to all listening callbacks
   *
   * @param currentSchemaVersion the current schema version
   */
  private void notifyUpgradeNotRequired(SchemaVersion currentSchemaVersion) {
    // Called only when the schema check found the schema current, just before upgradeIfRequired
    // returns false.
    for (UpgradeCallback callback : _callbacks) {
      callback.upgradeNotRequired(currentSchemaVersion);
    }
  }

  /**
   * Dispatches to all listening callbacks
   *
   * @return true unless some callback handled the schema error
   */
  private boolean notifySchemaError() {
    boolean shouldThrow = true;
    for (UpgradeCallback callback : _callbacks) {
      // Every callback is called. The result is true only when all of them return true, and an
      // empty list gives true.
      shouldThrow &= callback.schemaError();
    }
    return shouldThrow;
  }

  /**
   * Dispatches to all listening callbacks
   *
   */
  private void notifyDatabaseStart() {
    // Called early in start(), after the database configuration is read and before any connection
    // is opened.
    for (UpgradeCallback callback : _callbacks) {
      callback.databaseStart();
    }
  }

  public com.elnovio.pl.system.server.config.Database getDBConfig() {
    // Null until start() has read the configuration.
    return _dbConfig;
  }
}

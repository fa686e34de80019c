/*
 * Turns the database-statistics XML settings into a validated DatabaseStatisticsConfig, then uses
 * that config to build per-table statistics statements and run them. The config is built once in
 * the constructor and held in _dbStatisticsConfig, which later calls read. A full or incremental
 * run first asks the database which tables need statistics and filters them against the config. It
 * then gets statements for each table, and for its staging table, from the vendor subclass's
 * abstract getUpdateStatisticsStatements. These statements are either returned as data or executed
 * by worker threads that pull tables from one shared synchronized list.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.HistogramstatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;
import com.elnovio.pl.system.server.config.database.TablestatisticsXMLNode;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.DatabaseUpdateStats;
import entity.Message;
import entity.WorkItem;

import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.util.TypeUtil;
import gw.api.webservice.systemTools.UpdateTableStatisticsData;
import gw.datatype.GWJdbcType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class DBStatisticsSupportBase implements DBStatisticsSupport {

  /**
   * Profiler tag that wraps only the statement-building phase, so that phase can be timed apart
   * from the execution phase under DB_STATISTICS.
   */
  private static final ProfilerTag GET_UPDATE_STATISTICS_STATEMENTS = new ProfilerTag("GetUpdateStatisticsStatements");
  /**
   * Shared zero-length result returned when incremental updates are unsupported, so callers get an
   * empty array rather than null.
   */
  private static final UpdateTableStatisticsData[] EMPTY_UPDATE_TABLE_STATISTICS_DATAS = new UpdateTableStatisticsData[0];

  /**
   * Picks the vendor subclass from the current DBType; any type not listed falls through the
   * switch and gets an IllegalStateException.
   */
  public static DBStatisticsSupport createInstance() {
    switch (DBType.getCurrentType()) {
      case ORACLE:
        return new OracleDBStatisticsSupport();
      case H2:
        return new H2DBStatisticsSupport();
      case SQL_SERVER:
        return new MicrosoftDBStatisticsSupport();
      case POSTGRESQL:
        return new PostgreSQLDBStatisticsSupport();
    }

    throw new IllegalStateException("Unknown DBType: " + DBType.getCurrentType());
  }

  /**
   * One worker for the multi-threaded update; each instance owns a thread slot in the status
   * object and competes with the other workers for tables.
   */
  private class DBStatisticsRunnable implements GWRunnable {
    private final DBStatisticsStatus _dbStatisticsStatus;
    /**
     * The same synchronized list is handed to every worker, and entries are consumed by removal,
     * so each table is processed by exactly one thread.
     */
    private final List<DBStatisticsTableWrapper> _vecUTSDs;
    /**
     * Index into the per-thread counters of DBStatisticsStatus, from 0 to numThreads minus 1.
     */
    private final int _threadNumber;

    public DBStatisticsRunnable(final DBStatisticsStatus dbStatisticsStatus, final List<DBStatisticsTableWrapper> vecUTSDs, final int threadNumber) {
      _dbStatisticsStatus = dbStatisticsStatus;
      _vecUTSDs = vecUTSDs;
      _threadNumber = threadNumber;
    }

    @Override
    public void run() throws Exception {
      final ProfilerFrame frame = Profiler.push(ProfilerTag.DB_STATISTICS);
      try {
        _dbStatisticsStatus.setActive(_threadNumber, true);
        // isEmpty and remove are each atomic on the synchronized list but not as a pair, so two
        // threads can both see one entry left and one remove(0) then fails; that case is caught
        // below and the loop ends on the next check.
        while (!_vecUTSDs.isEmpty()) {
          try {
            final DBStatisticsTableWrapper wrapper = _vecUTSDs.remove(0);
            updateDatabaseStatistics(wrapper, _dbStatisticsStatus, _threadNumber);
            // Counted only after every statement of the table has been attempted; statement errors
            // are absorbed inside updateDatabaseStatistics, so outside tests a table still counts
            // as processed.
            _dbStatisticsStatus.incrementNumTablesProcessed(_threadNumber);
          } catch (IndexOutOfBoundsException e) {
            // another thread took the last entry
          }
        }
        _dbStatisticsStatus.setActive(_threadNumber, false);
      } finally {
        Profiler.pop(frame);
      }
    }
  }

  /**
   * Built once at construction from the server's database configuration; only the testing hook
   * replaces it later.
   */
  private DatabaseStatisticsConfig _dbStatisticsConfig;


  /**
   * The histogram bucket default comes from the vendor subclass, because the valid default differs
   * per database.
   */
  public DBStatisticsSupportBase(int defaultNumHistogramBuckets) {
    DatabasestatisticsXMLNode databasestatisticsXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDatabasestatistics();
    _dbStatisticsConfig = buildDatabaseStatisticsConfig(databasestatisticsXMLNode, defaultNumHistogramBuckets);
  }

  @VisibleForTesting
  public void buildAndSetDatabaseStatisticsConfigForTesting(DatabasestatisticsXMLNode databasestatisticsXMLNode, int defaultNumHistogramBuckets) {
    _dbStatisticsConfig = buildDatabaseStatisticsConfig(databasestatisticsXMLNode, defaultNumHistogramBuckets);
  }

  @Override
  public DatabaseStatisticsConfig buildDatabaseStatisticsConfig() {
    // Builds a fresh config from the current XML on each call and does not store it, unlike the
    // constructor.
    return buildDatabaseStatisticsConfig(DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDatabasestatistics(), getDefaultNumberOfHistogramBuckets());
  }

  @VisibleForTesting
  DatabaseStatisticsConfig buildDatabaseStatisticsConfig(final DatabasestatisticsXMLNode configDBStatistics, final int defaultNumHistogramBuckets) {
    // The data model is needed so that each configured table name can be checked against the real
    // tables.
    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();

    DatabaseStatisticsConfig databaseStatisticsConfig;
    if (configDBStatistics != null) {

      // get the values specific to the database
      final int dbSamplingPercentage = configDBStatistics.getSamplingpercentage();
      final int dbDegree = configDBStatistics.getDatabasedegree();
      final int numAppServerThreads = configDBStatistics.getNumappserverthreads();
      // Read unconditionally; it is range-checked only when the optional element is present in the
      // XML.
      final int incrementalThresholdPercent = configDBStatistics.getIncrementalUpdateThresholdPercent();
      final boolean useOracleStatsPreferences = configDBStatistics.isUseOracleStatsPreferences();

      // the sampling percentage can be 0 to 100
      if (dbSamplingPercentage < 0 || dbSamplingPercentage > 100) {
        throw new DBException(DisplayKey.get("Java.Database.Statistics.InvalidSamplingPercentage", dbSamplingPercentage));
      }

      // the degree must be at least 1
      if (dbDegree < 1) {
        throw new DBException(DisplayKey.get("Java.Database.Statistics.InvalidDatabaseDegree", dbDegree));
      }

      // the number of threads must be at least 1
      if (numAppServerThreads < 1) {
        throw new DBException(DisplayKey.get("Java.Database.Statistics.InvalidNumThreads", numAppServerThreads));
      }

      // the threshold percent can be 1 to 100, but only check if the optional value was added to the config file
      if (configDBStatistics.isIncrementalUpdateThresholdPercentIncluded() &&
          (incrementalThresholdPercent < 1 || incrementalThresholdPercent > 100)) {
        throw new DBException(DisplayKey.get("Java.Database.Statistics.InvalidThresholdPercentage", incrementalThresholdPercent));
      }

      // create the database statistics configuration
      databaseStatisticsConfig = new DatabaseStatisticsConfig(dbSamplingPercentage, dbDegree, numAppServerThreads, incrementalThresholdPercent, defaultNumHistogramBuckets, useOracleStatsPreferences);
      // Runs before the XML table entries are added, so the Oracle delete defaults go in first and
      // any XML entries for the same tables are added after them.
      setupOracleDefaults(databaseStatisticsConfig);

      // add the table-specific configuration
      for (TablestatisticsXMLNode configTableStatistic : configDBStatistics.getTablestatistics()) {

        // TODO: consider using AbstractDBTable's sampling percentage/degree as default above database's?

        // use the table's sampling percentage and degree if it is specified; otherwise use database's
        final int tableSamplingPercentage = configTableStatistic.getSamplingpercentage() != null ? configTableStatistic.getSamplingpercentage() : dbSamplingPercentage;
        final int tableDegree = configTableStatistic.getDatabasedegree() != null ? configTableStatistic.getDatabasedegree() : dbDegree;

        // the sampling percentage can be 0 to 100
        if (tableSamplingPercentage < 0 || tableSamplingPercentage > 100) {
          throw new DBException(DisplayKey.get("Java.Database.Statistics.InvalidThresholdPercentage", tableSamplingPercentage, configTableStatistic.getName()));
        }

        // the degree must be at least 1
        if (tableDegree < 1) {
          throw new DBException(DisplayKey.get("Java.Database.Statistics.InvalidTableDegree", tableDegree, configTableStatistic.getName()));
        }

        // the table must be in the data model
        AbstractDBTable abstractDBTable = dataModel.getAbstractDBTablesByName().get(configTableStatistic.getName());
        if (abstractDBTable == null) {
          throw new DBException(DisplayKey.get("Java.Database.Statistics.TableNotInDataModel", configTableStatistic.getName()));
        }

        // add the table configuration
        final TableStatisticsConfig tableConfig = new TableStatisticsConfig(configTableStatistic.getName(),
            tableSamplingPercentage, tableDegree, configTableStatistic.getActionType());
        databaseStatisticsConfig.addTableStatisticsConfig(tableConfig);

        // add the column-specific configuration
        for (HistogramstatisticsXMLNode configHistogramStatistic : configTableStatistic.getHistogramstatistics()) {

          // TODO: consider using AbstractDBTable's num buckets as default above database's

          // use the num buckets if it is specified, otherwise use the default
          final int numBuckets = configHistogramStatistic.getNumbuckets() != null ? configHistogramStatistic.getNumbuckets() : defaultNumHistogramBuckets;

          // the num buckets can be 1 to 2048
          if (numBuckets < 1 || numBuckets > 2048) {
            throw new DBException(DisplayKey.get("Java.Database.Statistics.InvalidNumBuckets", numBuckets, configHistogramStatistic.getName(), tableConfig.getName()));
          }

          // create a column config
          // TODO: should validate against the column names for the AbstractDBTable and/or any prohibited ones? (e.g., for H2 size columns)
          final HistogramStatisticsConfig histogramConfig = new HistogramStatisticsConfig(configHistogramStatistic.getName(),
              tableSamplingPercentage, tableDegree, numBuckets);
          tableConfig.addHistogramStatisticsConfig(histogramConfig);
        }
      }
    } else {
      // create the database statistics configuration
      databaseStatisticsConfig = new DatabaseStatisticsConfig(DEFAULT_SAMPLING_PERCENTAGE, DEFAULT_DEGREE, DEFAULT_NUM_APP_SERVER_THREADS, DEFAULT_INCREMENTAL_UPDATE_THRESHOLD_PERCENT, defaultNumHistogramBuckets, DEFAULT_USE_ORACLE_STATS_PREFERENCES);
      setupOracleDefaults(databaseStatisticsConfig);
    }

    return databaseStatisticsConfig;
  }

  /**
   * On Oracle, each table whose entity type is assignable to WorkItem or Message gets a delete
   * action, using the database-level sampling and degree. Other database types get nothing added.
   */
  private void setupOracleDefaults(final DatabaseStatisticsConfig databaseStatisticsConfig) {
    // on oracle, configure the table statistics action for workitem/message tables as delete
    if (DBType.getCurrentType().isOracle()) {
      for (DBTable table : DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
        if (TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), table.getType()) ||
            TypeUtil.isNominallyOrStructurallyAssignable(Message.TYPE.get(), table.getType())) {
          databaseStatisticsConfig.addTableStatisticsConfig(new TableStatisticsConfig(table.getName(), databaseStatisticsConfig.getSamplingPercentage(), databaseStatisticsConfig.getDegree(), TablestatisticsActionConfigType.delete));
        }
      }
    }
  }

  @Override
  public DatabaseStatisticsConfig getDBStatisticsConfig() {
    return _dbStatisticsConfig;
  }

  @Override
  public int getDefaultSamplingPercentage() {
    return DEFAULT_SAMPLING_PERCENTAGE;
  }

  @Override
  public DBStatisticsTableWrapper getUpdateTableStatisticsData(TableSchema tableSchema, AbstractTable table) {
    // Non-JDBC statement form, with noInvalidate set to true.
    return getUpdateTableStatisticsData(tableSchema, table, false, true);
  }

  @Override
  public boolean supportsUpdateStatisticsThruJDBC() {
    return true; // some DBs do not support this so override as appropriate
  }

  @Override
  public DBStatisticsTableWrapper getUpdateStatisticsStatements(String schemaName, AbstractTable table) {
    // Passes a null TableSchema; only the JDBC overload that takes a schema supplies one.
    return getUpdateStatisticsStatements(null, schemaName, table, false, true);
  }

  @Override
  public DBStatisticsTableWrapper getUpdateStatisticsStatementsForJDBC(String schemaName, AbstractTable table) {
    return getUpdateStatisticsStatements(null, schemaName, table, true, true);
  }

  @Override
  public DBStatisticsTableWrapper getUpdateStatisticsStatementsForJDBC(TableSchema tableSchema, String schemaName, AbstractTable table) {
    return getUpdateStatisticsStatements(tableSchema, schemaName, table, true, true);
  }

  @Override
  public DBStatisticsTableWrapper getDeleteStatisticsStatementsForJDBC(String schemaName, AbstractTable table) {
    return getDeleteStatisticsStatements(schemaName, table, true);
  }

  @Override
  public void updateDatabaseStatisticsThruJDBC(AbstractTable table) {
    // Checked here as well as in the multi-threaded path, so a vendor that overrides the support
    // flag to false also turns this entry point into a no-op.
    if (!supportsUpdateStatisticsThruJDBC()) {
      return; // some DBs do not support this so override as appropriate
    }
    updateDatabaseStatistics(DatabaseDependencies.getDatabase().getSchemaName(), table);
  }

  @Override
  public UpdateTableStatisticsData[] getUpdateDatabaseStatisticsStatements() {
    return getUpdateDatabaseStatisticsStatementsCore(false);
  }

  @Override
  public boolean supportsIncrementalUpdateStatistics() {
    return true; // override as appropriate
  }

  @Override
  public UpdateTableStatisticsData[] getIncrementalUpdateDatabaseStatisticsStatements() {
    // Returns the shared empty array instead of building statements when the vendor subclass
    // disables incremental updates.
    return supportsIncrementalUpdateStatistics() ? getUpdateDatabaseStatisticsStatementsCore(true) : EMPTY_UPDATE_TABLE_STATISTICS_DATAS;
  }

  /**
   * Builds statements without executing them and converts each wrapper into an
   * UpdateTableStatisticsData holding the table name and all its statements, in wrapper order. The
   * noInvalidate flag is the inverse of DiscardQueryPlansDuringStatsUpdateBatch, so discarding
   * plans means invalidating.
   */
  private UpdateTableStatisticsData[] getUpdateDatabaseStatisticsStatementsCore(boolean incremental) {
    final boolean shouldDiscardPlans = PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue();
    final List<DBStatisticsTableWrapper> wrappers = getUpdateDatabaseStatisticsStatements(false, false, !shouldDiscardPlans, incremental);
    UpdateTableStatisticsData[] utsds = new UpdateTableStatisticsData[wrappers.size()];
    int ctr = 0;
    for (DBStatisticsTableWrapper wrapper : wrappers) {
      utsds[ctr] = new UpdateTableStatisticsData();
      utsds[ctr].setTableName(wrapper.getTableName());
      final List<String> allStmtsList = wrapper.getAllStatements();
      utsds[ctr].setStatisticsUpdateStatements(allStmtsList.toArray(new String[allStmtsList.size()]));
      ctr++;
    }
    return utsds;
  }

  @Override
  public int updateDatabaseStatistics(final boolean onlyStagingTables, final DBStatisticsStatus dbStatisticsStatus, final boolean noInvalidate, final boolean histIndexedCols, final boolean incremental) {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DB_STATISTICS);
    try {
      // some DBs do not support statistics thru JDBC so override as appropriate
      if (!supportsUpdateStatisticsThruJDBC()) {
        // Returns before the status object is initialized, so callers see 0 tables and an
        // uninitialized status.
        return 0;
      }

      // allocate the threads that will generate the statistics
      final int numThreads = _dbStatisticsConfig.getNumAppServerThreads();
      profilerFrame.setCounterValue("DbStatisticsThreads", numThreads);

      // create the statistics update statements for each table
      List<DBStatisticsTableWrapper> vecUTSDs = getUpdateDatabaseStatisticsStatements(true, onlyStagingTables, noInvalidate, incremental);

      // count the total number of commands to generate statistics for (i.e., for each table, COLUMNs + TABLE)
      int totalCommands = 0;
      // Totals every statement, column statistics and table statistics alike, so progress can be
      // reported as commands done out of totalCommands.
      for (DBStatisticsTableWrapper wrapper : vecUTSDs) {
        totalCommands += wrapper.getAllStatements().size();
      }

      // the list of UTSDs is synchronized
      vecUTSDs = Collections.synchronizedList(vecUTSDs);

      // initialize the table statistics status
      dbStatisticsStatus.setNumThreads(numThreads);
      dbStatisticsStatus.setTotalTables(vecUTSDs.size());
      dbStatisticsStatus.setTotalCommands(totalCommands);
      // Counts are set before the initialized flag, so anything polling the flag sees complete
      // totals.
      dbStatisticsStatus.setInitialized(true);

      Thread[] threads = new Thread[numThreads];
      for (int i = 0; i < numThreads; i++) {
        final DBStatisticsRunnable operation = new DBStatisticsRunnable(dbStatisticsStatus, vecUTSDs, i);
        final GWRunnable profiledOperation = Profiler.createPotentiallyProfiledRunnable(ProfilerTag.DB_STATISTICS, "thread " + i, operation);
        final SystemServiceTransaction tx = new SystemServiceTransaction(profiledOperation);
        threads[i] = ServerDependencies.getTransactionManager().executeInParallelThread(tx);
      }
      for (Thread thread : threads) {
        // An interrupt is swallowed and the join retried, so this method does not return until
        // every worker thread has ended.
        while (thread.isAlive()) {
          try {
            thread.join();
          } catch (InterruptedException e) {
            // try again
          }
        }
      }

      // return the number of tables that were processed
      return dbStatisticsStatus.getNumTablesProcessed();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void deleteUpdateDatabaseStatistics(final Key id) {
    // Uses a fresh bundle; if no DatabaseUpdateStats row exists for the key, nothing is deleted or
    // committed.
    final Bundle bundle = new EntityBundleImpl();
    final DatabaseUpdateStats databaseUpdateStat = (DatabaseUpdateStats) bundle.loadBean(id);
    if (databaseUpdateStat != null) {
      bundle.delete(databaseUpdateStat);
      bundle.commit();
    }
  }


  /* ***********************************************************************************************
   *
   *   PROTECTED HELPER METHODS
   *
   * ***********************************************************************************************/

  protected abstract DBStatisticsTableWrapper getUpdateStatisticsStatements(TableSchema tableSchema, String schemaName, AbstractTable table, boolean forJDBC, boolean noInvalidate);

  /**
   * Vendor hook for removing statistics; the public JDBC wrapper always passes forJDBC as true.
   */
  protected abstract DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC);


  /* ***********************************************************************************************
   *
   *   PRIVATE HELPER METHODS
   *
   * ***********************************************************************************************/

  private void updateDatabaseStatistics(final DBStatisticsTableWrapper wrapper, final DBStatisticsStatus dbStatisticsStatus, final int threadNumber) {
    // Executes each statement in its own single-statement transaction, so one failing statement
    // does not roll back the others. Start and end times bracket the whole table.
    wrapper.setStartTime(PLDependencies.getSystemClock().getDateTime());
    List<String> stmts = wrapper.getAllStatements();
    for (String stmt : stmts) {
      try {
        dbStatisticsStatus.setCurrentCommand(threadNumber, stmt);
        DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(stmt, true);
        dbStatisticsStatus.incrementNumCommandsProcessed(threadNumber);
      } catch (Throwable t) {
        // We have some error with this statement.  Record it and the error but keep trying to do the rest of them.
        // Bomb all the way out of the tests in this case.
        if (InitTab.isRunningTests()) {
          // Under tests the error is rethrown at once and the remaining statements of the table
          // are skipped.
          ExceptionUtil.throwUnchecked(t);
        }
        // Outside tests the error is counted with its message and logged at info level, and the
        // loop moves on to the next statement.
        dbStatisticsStatus.incrementNumCommandErrors(threadNumber, t.getLocalizedMessage());
        PLLoggerCategory.SERVER_DATABASE.info("Error updating statistics (" + stmt + ")", t);
      }
      // Runs after both success and failure, so the status never shows a statement that has
      // already finished.
      dbStatisticsStatus.clearCurrentCommand(threadNumber);
    }
    wrapper.setEndTime(PLDependencies.getSystemClock().getDateTime());
  }

  @Override
  public final List<DBStatisticsTableWrapper> getUpdateDatabaseStatisticsStatements(
      final boolean forJDBC, final boolean onlyStagingTables, final boolean noInvalidate, final boolean incremental) {
    final ProfilerFrame profilerFrame = Profiler.push(GET_UPDATE_STATISTICS_STATEMENTS);
    try {
      // get the database schema
      DatabaseSchema dbSchema = DatabaseDependencies.getDatabase().getDBSchemaHolder().buildDatabaseSchema();
      List<DBStatisticsTableWrapper> retVal = new ArrayList<>();
      Set<AbstractDBTable> tables = getFilteredTablesForWhichToUpdateStatistics(incremental);
      for (AbstractDBTable table: tables) {
        if (!onlyStagingTables) {
          DBStatisticsTableWrapper maybeAdd = getUpdateTableStatisticsData(dbSchema.getTable(table.getName()), table, forJDBC, noInvalidate);
          if(maybeAdd.getAllStatements().size() != 0) {
            retVal.add(maybeAdd);
          }
        }
        // Only a DBTable can carry a staging table; other AbstractDBTable kinds contribute their
        // main table only.
        if (table instanceof DBTable) {
          DBTable dbTable = (DBTable) table;
          DBStagingTable stagingTable = dbTable.getStagingTable();
          if (stagingTable != null) {
            DBStatisticsTableWrapper maybeAdd = getUpdateTableStatisticsData(dbSchema.getTable(stagingTable.getName()), stagingTable, forJDBC, noInvalidate);
            if(maybeAdd.getAllStatements().size() != 0) {
              retVal.add(maybeAdd);
            }
          }
        }
      }
      return retVal;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Runs a vendor query that returns table names in one VARCHAR column; the incremental form also
   * receives the threshold percent. Names are mapped to data-model tables, and names not in the
   * model, temporary tables and tables configured as keep are dropped. Each name's lookup result
   * is dereferenced, so getTableStatisticsConfig must return a config for every name the query
   * yields.
   */
  final Set<AbstractDBTable> getFilteredTablesForWhichToUpdateStatistics(final boolean incremental) {
    String sql;
    if (incremental) {
      sql = getIncrementalUpdateStatisticsTableInfoSQL(getDBStatisticsConfig().getIncrementalUpdateThresholdPercent());
    } else {
      sql = getUpdateStatisticsTableInfoSQL();
    }

    Set<AbstractDBTable> tableSet = DatabaseDependencies.getDatabaseAccessor()
        .read(new GWJdbcType[]{GWJdbcType.VARCHAR}, sql)
        .stream()
        .map(row -> (String) row[0])
        .map(tableName -> DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName().get(tableName))
        .filter(abstractDBTable -> abstractDBTable != null && !abstractDBTable.isTemporary()
            && getDBStatisticsConfig().getTableStatisticsConfig(abstractDBTable.getName()).getActionConfigType() != TablestatisticsActionConfigType.keep)
        .collect(Collectors.toSet());

    if (incremental) {
      // tables configured as "force" always get their statistics updated
      tableSet.addAll(getDBStatisticsConfig().getTableStatisticsConfigs()
          .stream()
          .filter(tableStatisticsConfig -> tableStatisticsConfig.getActionConfigType().equals(TablestatisticsActionConfigType.force))
          .map(tableStatisticsConfig -> DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName().get(tableStatisticsConfig.getName()))
          .collect(Collectors.toList()));
    }

    return tableSet;
  }

  /**
   * Always uses the schema name of the current database.
   */
  private DBStatisticsTableWrapper getUpdateTableStatisticsData(TableSchema tableSchema, AbstractTable table, boolean forJDBC, boolean noInvalidate) {
    return getUpdateStatisticsStatements(tableSchema, DatabaseDependencies.getDatabase().getSchemaName(), table, forJDBC, noInvalidate);
  }

  @Override
  public List<String> updateRowAndBlockCount(LoaderIntegrityCheckContainer lvc) {
    // TODO: implement this for all the SQL dbs.
    return null;
  }

  /**
   * The base behaviour is a no-op; vendors that need statistics inside the transaction before an
   * insert-select override it.
   */
  @Override
  public void updateStatisticsWithinTXBeforeInsertSelect(DBTable dbTable, ModificationContext context) {
    // Do nothing
  }
}

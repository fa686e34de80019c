/*
 * Builds and runs database statistics update statements for the tables in the data model, with the
 * dialect-specific SQL supplied by subclasses through the abstract statement builders.
 * getUpdateStatisticsTableInfo reads per-table insert and delete counts through a subclass query,
 * and on a full run adds a zero-count entry for every other table. Each entry, plus its staging
 * table, becomes a DBStatisticsTableWrapper. The wrappers are either returned as plain statement
 * arrays, or run over JDBC by parallel worker threads that take wrappers from one shared
 * synchronized list and report progress in a DBStatisticsStatus.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseUpdateStats;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.webservice.maintenanceTools.UpdateTableStatisticsData;
import gw.datatype.JdbcType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common code for database statistics support classes.
 */
public abstract class DBStatisticsSupportBase implements DBStatisticsSupport {

  /**
   * Name of the db_config parameter read by getStatisticsTableEstimatePercent; it is also used as
   * the profiler property name and in the error message.
   */
  protected static final String STATISTICS_TABLE_ESTIMATE_PERCENT = "statisticsTableEstimatePercent";
  /**
   * Fetched once in the constructor and never replaced; updateDatabaseStatistics reads its worker
   * thread count.
   */
  private DatabaseStatisticsConfig _dbStatisticsConfig = null;

  protected DBStatisticsSupportBase(Database database, int defaultNumHistogramBuckets) {
    _dbStatisticsConfig = database.getDatabaseStatisticsConfig(defaultNumHistogramBuckets);
  }

  protected DatabaseStatisticsConfig getDBStatisticsConfig() {
    return _dbStatisticsConfig;
  }

  @Override
  public int getDefaultSamplingPercentage() {
    return DEFAULT_SAMPLING_PERCENTAGE;
  }

  @Override
  public int getDefaultDegree() {
    return DEFAULT_DEGREE;
  }

  @Override
  public int getDefaultNumAppServerThreads() {
    return DEFAULT_NUM_APP_SERVER_THREADS;
  }

  @Override
  public int getDefaultIncrementalUpdateThresholdPercent() {
    return DEFAULT_INCREMENTAL_UPDATE_THRESHOLD_PERCENT;
  }

  @Override
  public DBStatisticsTableWrapper getUpdateTableStatisticsData(AbstractTable table) {
    // Convenience overload that builds non-JDBC statements that leave existing plans valid
    // (noInvalidate true), with no histograms on all indexed columns and zero inserts and deletes.
    return getUpdateTableStatisticsData(table, false /* forJDBC */, true /* noInvalidate */, false /* histIndexedCols */, 0 /* inserts */, 0 /* deletes */);
  }

  @Override
  public boolean supportsUpdateStatisticsThruJDBC() {
    // The base version returns true.
    return true;
  }

  @Override
  public boolean useCallableStatementToUpdateStatistics() {
    // The base version returns true.
    return true;
  }

  @Override
  public DBStatisticsTableWrapper getUpdateStatisticsStatements(String schemaName, AbstractTable table) {
    return getUpdateStatisticsStatements(schemaName, table, false /* forJDBC */, true /* noInvalidate */, false /* histIndexedCols */, 0 /* inserts */, 0 /* deletes */);
  }

  @Override
  public DBStatisticsTableWrapper getUpdateStatisticsStatementsForJDBC(String schemaName, AbstractTable table) {
    // Same defaults as the overload above, except forJDBC is true, giving statements meant to be
    // run through a database connection rather than exported.
    return getUpdateStatisticsStatements(schemaName, table, true /* forJDBC */, true /* noInvalidate */, false /* histIndexedCols */, 0 /* inserts */, 0 /* deletes */);
  }

  @Override
  public DBStatisticsTableWrapper getDeleteStatisticsStatementsForJDBC(String schemaName, AbstractTable table) {
    return getDeleteStatisticsStatements(schemaName, table, true /* forJDBC */);
  }

  @Override
  public void updateDatabaseStatisticsThruJDBC(SQLInstrumentor sqlInstrumentor, AbstractTable table) {
    // A subclass that overrides supportsUpdateStatisticsThruJDBC to return false turns this call
    // into a no-op.
    if (!supportsUpdateStatisticsThruJDBC()) {
      return;
    }

    updateDatabaseStatistics(sqlInstrumentor, DatabaseDependencies.getDatabase().getSchemaName(), table);
  }

  @Override
  public UpdateTableStatisticsData[] getUpdateDatabaseStatisticsStatements() {
    // Full run, not incremental; the plan-discard and histogram settings come from configuration
    // inside the core method.
    return getUpdateDatabaseStatisticsStatementsCore(false /* incremental */);
  }

  @Override
  public boolean supportsIncrementalUpdateStatistics() {
    // The base version returns true and provides a basic implementation.
    return true;
  }

  @Override
  public UpdateTableStatisticsData[] getIncrementalUpdateDatabaseStatisticsStatements() {
    if (!supportsIncrementalUpdateStatistics()) {
      // Returns null rather than an empty array when a subclass turns incremental support off, so
      // callers must check for null.
      return null;
    }

    return getUpdateDatabaseStatisticsStatementsCore(true /* incremental */);
  }

  private UpdateTableStatisticsData[] getUpdateDatabaseStatisticsStatementsCore(boolean incremental) {
    // When plans are to be discarded, noInvalidate is passed as false, which lets the generated
    // statements invalidate cached plans.
    boolean shouldDiscardPlans = PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue();
    boolean histIndexedCols = PLConfigParameters.CollectHistogramsOnAllIndexedColumns.getValue();
    List<DBStatisticsTableWrapper> wrappers = getUpdateDatabaseStatisticsStatements(false /* forJDBC */,
    false /* onlyStagingTables */, !shouldDiscardPlans /* noInvalidate */, histIndexedCols, incremental);

    // One entry per wrapper, in wrapper order; tables that produced no statements were already
    // dropped by the helper.
    UpdateTableStatisticsData[] utsds = new UpdateTableStatisticsData[wrappers.size()];

    int ctr = 0;
    for (DBStatisticsTableWrapper wrapper : wrappers) {
      utsds[ctr] = new UpdateTableStatisticsData();
      utsds[ctr].setTableName(wrapper.getTable().getName());
      // The wrapper's combined list, with table statements first, then index and included
      // histogram statements in the order they were added.
      List<String> allStmtsList = wrapper.getAllStatements();
      utsds[ctr].setStatisticsUpdateStatements(allStmtsList.toArray(new String[allStmtsList.size()]));
      ctr++;
    }

    return utsds;
  }

  @Override
  public int updateDatabaseStatistics(boolean onlyStagingTables, DBStatisticsStatus dbStatisticsStatus, boolean noInvalidate, boolean histIndexedCols, boolean incremental) {
    // The frame is popped in finally, so the early return when JDBC updates are unsupported still
    // balances this push.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DB_STATISTICS);
    try {
      if (!supportsUpdateStatisticsThruJDBC()) {
        return 0;
      }

      // Records each subclass parameter as a profiler property; getStatisticsTableEstimatePercent
      // throws DBException for values outside 1 to 100, which aborts the run before any statements
      // are built.
      List<NameValuePair<String, String>> pairs = getParameterPairs();
      for (NameValuePair<String, String> pair : pairs) {
        profilerFrame.setPropertyValue(pair.getName(), pair.getValue());
      }

      int numThreads = _dbStatisticsConfig.getNumAppServerThreads();
      profilerFrame.setCounterValue("DbStatisticsThreads", numThreads);

      // Synchronize index names with the on-disk names before generating any statements.
      dbStatisticsStatus.setStartSynchIndexNamesTime(PLDependencies.getSystemClock().getDateTime());
      getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames(null, true);
      dbStatisticsStatus.setEndSynchIndexNamesTime(PLDependencies.getSystemClock().getDateTime());

      // Statements are built for JDBC with the caller's flags; tables with no statements are
      // already left out.
      List<DBStatisticsTableWrapper> vecUTSDs = getUpdateDatabaseStatisticsStatements(true /* forJDBC */, onlyStagingTables, noInvalidate, histIndexedCols, incremental);

      // Here the threshold is used only for reporting and for choosing the incremental info SQL;
      // table selection already used it inside getUpdateStatisticsTableInfo.
      int threshold = DatabaseDependencies.getDatabase().getDatabaseStatisticsConfig(DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDefaultNumberOfHistogramBuckets()).getIncrementalUpdateThresholdPercent();

      int totalCommands = 0;
      for (DBStatisticsTableWrapper wrapper : vecUTSDs) {
        totalCommands += wrapper.getAllStatements().size();
      }

      // The status gets an array snapshot of every wrapper before the workers start removing
      // entries from the list, so it can still report on every table.
      dbStatisticsStatus.setDBStatisticsTableWrapperList(vecUTSDs.toArray(new DBStatisticsTableWrapper[vecUTSDs.size()]));
      // Wrapping makes each isEmpty and remove(0) call by the workers atomic on its own; the pair
      // is not atomic together, which is why the runnable catches IndexOutOfBoundsException.
      vecUTSDs = Collections.synchronizedList(vecUTSDs);

      dbStatisticsStatus.setUpdateStatisticsSQL(incremental ? getIncrementalUpdateStatisticsTableInfoSQL(threshold) : getUpdateStatisticsTableInfoSQL());
      if (incremental) {
        dbStatisticsStatus.setIncrementalThresholdPercent(threshold);
      }
      dbStatisticsStatus.setNumThreads(numThreads);
      // Set from the list size before any worker has started, so it counts every wrapper, staging
      // tables included.
      dbStatisticsStatus.setTotalTables(vecUTSDs.size());
      dbStatisticsStatus.setTotalCommands(totalCommands);

      // Create the app server threads and have them go and run the update database
      // statistics commands (in parallel).

      Thread[] threads = new Thread[numThreads];
      // Worker i gets index i for its slots in the status, and each runs inside its own
      // SystemServiceTransaction on a parallel thread. With a thread count of 0, no worker runs
      // and the count of processed tables is returned without any statement being executed.
      for (int i = 0; i < numThreads; i++) {
        DBStatisticsRunnable operation = new DBStatisticsRunnable(dbStatisticsStatus, vecUTSDs, i);
        GWRunnable profiledOperation = Profiler.createPotentiallyProfiledRunnable(ProfilerTag.DB_STATISTICS, "thread " + i, operation);
        SystemServiceTransaction tx = new SystemServiceTransaction(profiledOperation);
        threads[i] = ServerDependencies.getTransactionManager().executeInParallelThread(tx);
      }

      // Wait for all of the threads spawned by each iteration in the above loop to finish.
      for (Thread thread : threads) {
        // Interrupts during join are swallowed and the wait is retried, so this method returns
        // only after every worker has finished and the returned count covers all of them.
        while (thread.isAlive()) {
          try {
            thread.join();
          } catch (InterruptedException ignore) {
          }
        }
      }

      return dbStatisticsStatus.getNumTablesProcessed();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public void deleteUpdateDatabaseStatistics(Key id) {
    EntityBundle bundle = new EntityBundleImpl();
    // A fresh bundle is used for the delete; when no row has this key, nothing is removed or
    // committed.
    DatabaseUpdateStats databaseUpdateStat = (DatabaseUpdateStats) bundle.loadBean(id);
    if (databaseUpdateStat != null) {
      bundle.remove(databaseUpdateStat);
      bundle.commit();
    }
  }

  @Override
  public void downloadUpdateDatabaseStatistics(int id) {
    new UpdateDatabaseStatisticsPageWriter();
  }

  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  /**
   * Helper method which returns the estimation sampling percentage. Gets the value from the db_config table
   */
  protected int getStatisticsTableEstimatePercent() {
    // 100 is passed as the fallback value; values such as 0 or 101 are rejected below with a
    // DBException.
    int tableEstimatePercent = getDatabase().getIntegerParameterValueFromDBConfig(STATISTICS_TABLE_ESTIMATE_PERCENT, 100);

    if (tableEstimatePercent < 1 || tableEstimatePercent > 100) {
      throw new DBException("Invalid value for " + STATISTICS_TABLE_ESTIMATE_PERCENT +
        " parameter. Valid values are from 1 to 100, inclusive.");
    }
    return tableEstimatePercent;
  }

  /**
   * Subclasses can override this to report more settings; the base list holds only the estimate
   * percent, for example ("statisticsTableEstimatePercent", "100").
   */
  protected List<NameValuePair<String, String>> getParameterPairs() {
    List<NameValuePair<String, String>> pairs = new ArrayList<NameValuePair<String, String>>();
    pairs.add(new NameValuePair<String, String>(STATISTICS_TABLE_ESTIMATE_PERCENT, Integer.toString(getStatisticsTableEstimatePercent())));
    return pairs;
  }

  /**
   * The subclass builds the dialect-specific SQL for one table into a wrapper; a wrapper with an
   * empty statement list makes the callers skip that table.
   */
  protected abstract DBStatisticsTableWrapper getUpdateStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC, boolean noInvalidate,
                                                                            boolean histIndexedCols, int inserts, int deletes);

  protected abstract DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC);

  // Runs a batch of update database statistics commands for the particular table
  // whose statistics are to be updated.
  private void updateDatabaseStatistics(DBStatisticsTableWrapper wrapper, DBStatisticsStatus dbStatisticsStatus, int threadNumber) {
    // Replaces the time set when the wrapper was created, so the elapsed time covers only
    // execution.
    wrapper.setStartTime(PLDependencies.getSystemClock().getDateTime());
    List<String> stmts = wrapper.getAllStatements();

    for (String stmt : stmts) {
      try {
        dbStatisticsStatus.setCurrentCommand(threadNumber, stmt);
        ((StandardDatabase) getDatabase()).executeSingleStatementTransaction(stmt, true);
        dbStatisticsStatus.incrementNumCommandsProcessed(threadNumber);
      } catch (Throwable t) {
        // If in a unit test then fail the unit test.
        if (InitTab.isRunningTests()) {
          // Under tests the failure is rethrown, which ends this worker's loop and fails the run.
          ExceptionUtil.throwUnchecked(t);
        }

        // Outside tests the failure is counted and logged at info level, and the next statement
        // still runs.
        dbStatisticsStatus.incrementNumCommandErrors(threadNumber);
        // Just eat errors, log them, and continue processing.
        PLLoggerCategory.SERVER_DATABASE.info("Error updating statistics (" + stmt + ")", t);
      }

      // Cleared after a success and after a logged failure alike, so the status never shows a
      // finished statement as current.
      dbStatisticsStatus.clearCurrentCommand(threadNumber);
    }

    wrapper.setEndTime(PLDependencies.getSystemClock().getDateTime());
  }

  private List<DBStatisticsTableWrapper> getUpdateDatabaseStatisticsStatements(boolean forJDBC, boolean onlyStagingTables, boolean noInvalidate, boolean histIndexedCols, boolean incremental) {
    // Synchronize index names with the on-disk names before generating any statements.
    getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames(null, true);

    List<DBStatisticsTableWrapper> retVal = new ArrayList<DBStatisticsTableWrapper>();
    // Returns an empty array for an incremental run whose threshold is zero or less, so no
    // wrappers are built.
    DBStatisticsTableInfo[] dbStatisticsTableInfos = getUpdateStatisticsTableInfo(incremental);

    for (DBStatisticsTableInfo dbStatisticsTableInfo : dbStatisticsTableInfos) {
      AbstractDBTable table = dbStatisticsTableInfo.getDBTable();
      // Skips entries whose name did not match a data model table (null) and temporary tables;
      // their staging tables are skipped with them.
      if (table != null && !table.isTemporary()) {
        // Add the statements for the table
        if (!onlyStagingTables) {
          // With onlyStagingTables set, the base table is skipped but the staging table block
          // below still runs.
          DBStatisticsTableWrapper maybeAdd = getUpdateTableStatisticsData(table, forJDBC, noInvalidate, histIndexedCols, dbStatisticsTableInfo.getInserts(), dbStatisticsTableInfo.getDeletes());
          if (maybeAdd.getAllStatements().size() != 0) {
            retVal.add(maybeAdd);
          }
        }

        // Add the statements for the staging table, if there is one
        if (table instanceof DBTable) {
          DBTable dbTable = (DBTable) table;
          DBStagingTable stagingTable = dbTable.getStagingTable();
          if (stagingTable != null) {
            // Staging tables never get histograms on all indexed columns, and they reuse the
            // parent table's insert and delete counts.
            DBStatisticsTableWrapper maybeAdd = getUpdateTableStatisticsData(stagingTable, forJDBC, noInvalidate, false /* histIndexedCols */, dbStatisticsTableInfo.getInserts(), dbStatisticsTableInfo.getDeletes());
            if (maybeAdd.getAllStatements().size() != 0) {
              retVal.add(maybeAdd);
            }
          }

        }
      }
    }

    return retVal;
  }

  /**
   * Keyed by lowercase table name, so if the query returns one name twice, only the last row is
   * kept.
   */
  public DBStatisticsTableInfo[] getUpdateStatisticsTableInfo(boolean incremental) {
    List<DBStatisticsTableInfo> dbStatisticsTableInfo = new ArrayList<DBStatisticsTableInfo>();
    Map<String, DBStatisticsTableInfo> dbStatisticsTableInfoMap = new HashMap<String, DBStatisticsTableInfo>();

    String sql = getUpdateStatisticsTableInfoSQL();

    if (incremental) {
      // An incremental threshold of zero or less yields no tables to update.
      int incrementalThresholdPercent = DatabaseDependencies.getDatabase().getDatabaseStatisticsConfig(DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDefaultNumberOfHistogramBuckets()).getIncrementalUpdateThresholdPercent();
      if (incrementalThresholdPercent <= 0) {
        return dbStatisticsTableInfo.toArray(new DBStatisticsTableInfo[dbStatisticsTableInfo.size()]);
      }
      sql = getIncrementalUpdateStatisticsTableInfoSQL(incrementalThresholdPercent);
    }

    // Each row is read as (table name, inserts, deletes); rows with a null name are ignored.
    List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER}, sql);
    for (int index = 0; index < results.size(); index++) {
      Object[] values = results.get(index);
      if (values != null && values[0] != null) {
        String tabName = (String) values[0];
        int inserts = (Integer) values[1];
        int deletes = (Integer) values[2];
        // The table is null when the name is not in the data model; the caller filters such
        // entries out.
        dbStatisticsTableInfoMap.put(tabName.toLowerCase(),
            new DBStatisticsTableInfo((AbstractDBTable) getDatabase().getDataModel().getAbstractDBTablesByName().get(tabName.toLowerCase()),
                inserts, deletes));
      }
    }

    // Only a full run fills in missing tables with zero counts; an incremental run keeps only the
    // tables the query returned.
    if (!incremental) {
      for (AbstractDBTable dbTable : getDatabase().getDataModel().getAbstractDBTables()) {
        // Finish up by ensuring there is a record for each table.
        if (null == dbStatisticsTableInfoMap.get(dbTable.getLowerCaseName())) {
          dbStatisticsTableInfoMap.put(dbTable.getLowerCaseName(), new DBStatisticsTableInfo(dbTable, 0, 0));
        }
      }
    }

    // The array follows HashMap iteration order, not the order of the query's rows.
    return dbStatisticsTableInfoMap.values().toArray(new DBStatisticsTableInfo[dbStatisticsTableInfo.size()]);
  }

  private DBStatisticsTableWrapper getUpdateTableStatisticsData(AbstractTable table, boolean forJDBC, boolean noInvalidate, boolean histIndexedCols, int inserts, int deletes) {
    return getUpdateStatisticsStatements(getDatabase().getSchemaName(), table, forJDBC, noInvalidate, histIndexedCols, inserts, deletes);
  }

  /**
   * Worker that shares one synchronized list with the other workers and takes the first wrapper
   * until the list is empty, so work is spread across the threads on demand rather than split up
   * front.
   */
  private class DBStatisticsRunnable implements GWRunnable {
    private final DBStatisticsStatus _dbStatisticsStatus;
    private final List<DBStatisticsTableWrapper> _vecUTSDs;
    private final int _threadNumber;

    public DBStatisticsRunnable(DBStatisticsStatus dbStatisticsStatus, List<DBStatisticsTableWrapper> vecUTSDs, int threadNumber) {
      _dbStatisticsStatus = dbStatisticsStatus;
      _vecUTSDs = vecUTSDs;
      _threadNumber = threadNumber;
    }

    @Override
    public void run() throws Exception {
      ProfilerFrame frame = Profiler.push(ProfilerTag.DB_STATISTICS);
      try {
        _dbStatisticsStatus.setActive(_threadNumber, true);
        // Table statements are removed from the shared list one wrapper at a time, so two threads
        // never run the same table.
        for (; !_vecUTSDs.isEmpty(); ) {
          try {
            // Remove the first statement from the synchronized list of statements.
            // Another thread may have emptied the list after the isEmpty() check.
            DBStatisticsTableWrapper wrapper = _vecUTSDs.remove(0);
            updateDatabaseStatistics(wrapper, _dbStatisticsStatus, _threadNumber);
            // Counted even when some statements failed, because updateDatabaseStatistics swallows
            // errors outside tests.
            _dbStatisticsStatus.incrementNumTablesProcessed(_threadNumber);
          } catch (IndexOutOfBoundsException ignore) {
            // Just keep looping until we are done.
          }
        }
        _dbStatisticsStatus.setActive(_threadNumber, false);
      } finally {
        Profiler.pop(frame);
      }
    }
  }
}

/*
 * Runs database statistics updates as a batch work queue. createTargets makes one
 * DatabaseUpdateStats record for the whole run and pairs it with each per-table statement wrapper
 * from the database's statistics support. The work item creator stores that record's ID and the
 * serialized wrapper on each DBStatisticsWorkItem. A worker rebuilds the wrapper, logs a
 * TableUpdateStats row with one TableUpdateStatsStatement per statement, and runs each statement
 * in its own transaction. Post-processing reloads the shared record by ID and stamps its end time.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.google.common.collect.Collections2;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.workitemset.WorkItemSetWorkQueue;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.workqueue.WorkItemCreator;

import entity.DBStatisticsWorkItem;
import entity.DatabaseUpdateStats;
import entity.TableUpdateStats;
import entity.TableUpdateStatsStatement;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;

import typekey.BatchProcessType;
import typekey.TableUpdateStatsType;

/**
 * Implementation of a WorkQueue for DB statistics updating.
 */
public final class DBStatisticsWorkItemWorkQueue extends WorkItemSetWorkQueue<DBStatisticsWorkItemWorkQueue.Target, DBStatisticsWorkItem> {

  /**
   * Every Target made by one createTargets call holds the same DatabaseUpdateStats instance,
   * paired with a different table wrapper.
   */
  static class Target {
    private final DatabaseUpdateStats _dbUpdateStats;
    private final DBStatisticsTableWrapper _wrapper;

    public Target(DatabaseUpdateStats dbUpdateStats, DBStatisticsTableWrapper wrapper) {
      _dbUpdateStats = dbUpdateStats;
      _wrapper = wrapper;
    }

    public DatabaseUpdateStats getDbUpdateStats() {
      return _dbUpdateStats;
    }

    public DBStatisticsTableWrapper getWrapper() {
      return _wrapper;
    }
  }

  public DBStatisticsWorkItemWorkQueue() {
    super(BatchProcessType.TC_DBSTATS, DBStatisticsWorkItem.TYPE);
  }

  @Override
  protected Collection<Target> createTargets(Bundle bundle, Object... args) {
    // Fails before any record is created when statistics cannot be updated through JDBC; the H2
    // support in this package returns false here, so a run against it always throws.
    if (!DatabaseDependencies.getDatabase().getDBStatisticsSupport().supportsUpdateStatisticsThruJDBC()) {
      throw new IllegalStateException(DisplayKey.get(
              "Java.Database.Statistics.DoesNotSupportStatistics", DBType.getCurrentType().toString()));
    }

    // Arguments are checked before any statements are generated, so a bad argument creates no
    // stats record.
    final UpdateStatsRunParms runParms = extractParams(args);

    // The third flag is the inverse of the discard-query-plans parameter, so turning that
    // parameter on passes false; the fourth passes the run's incremental setting.
    List<DBStatisticsTableWrapper> targets = DatabaseDependencies.getDatabase()
            .getDBStatisticsSupport()
            .getUpdateDatabaseStatisticsStatements(true,
                    false,
                    !PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue(),
                    runParms.isIncremental());

    DatabaseUpdateStats dbUpdateStats = new DatabaseUpdateStats(bundle);
    dbUpdateStats.setStartTime(now());
    dbUpdateStats.setDescription(runParms.getDescription());

    final boolean incremental = runParms.isIncremental();
    final DBStatisticsSupport statisticsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();
    // The threshold is read and stored on the record even for a full run; only the chosen SQL
    // depends on the mode.
    final int threshold = statisticsSupport.getDBStatisticsConfig().getIncrementalUpdateThresholdPercent();

    dbUpdateStats.setupdateStatisticsSQL(incremental ?
            statisticsSupport.getIncrementalUpdateStatisticsTableInfoSQL(threshold) :
            statisticsSupport.getUpdateStatisticsTableInfoSQL());
    dbUpdateStats.setIncremental(incremental);
    dbUpdateStats.setincrementalThresholdPercent(threshold);

    MetadataProperties mdProps = MetadataDependencies.getMetadataProperties();
    dbUpdateStats.setMajorSchemaVersion(mdProps.getApplicationMajorVersion());
    dbUpdateStats.setMinorSchemaVersion(mdProps.getApplicationMinorVersion());
    dbUpdateStats.setPlatformMajorSchemaVersion(mdProps.getPlatformMajorVersion());
    dbUpdateStats.setPlatformMinorSchemaVersion(mdProps.getPlatformMinorVersion());
    dbUpdateStats.setExtensionsSchemaVersion(mdProps.getExtensionsVersion());

    // With no tables there are no work items, and post-processing finds the record through a work
    // item, so an empty run closes the record and logs completion here.
    if (targets.isEmpty()) {
      dbUpdateStats.setEndTime(now());
      PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Database.Statistics.Completed"));
    }

    // Guava's transform returns a lazy view, so Targets are created on each iteration, but every
    // one wraps the same dbUpdateStats.
    return Collections2.transform(targets, wrapper -> new Target(dbUpdateStats, wrapper));
  }

  /**
   * Null or no arguments yield default parameters, and exactly one UpdateStatsRunParms is used as
   * given. Anything else throws, for example two arguments or a single String.
   */
  private UpdateStatsRunParms extractParams(Object... args) {
    if (args == null || args.length == 0) { // use the default params
      return new UpdateStatsRunParms();
    }

    if (args.length == 1 && args[0] instanceof UpdateStatsRunParms) {
      return (UpdateStatsRunParms) args[0];
    }

    throw new ParameterTypeException("DBStatisticsBatchProcess accepts at most one argument and, if provided, " +
            "must be of type " + UpdateStatsRunParms.class.getSimpleName(), new BatchProcessException(getQueueType()));
  }

  @Override
  public WorkItemCreator<Target, DBStatisticsWorkItem> getWorkItemCreator() {
    // Only the stats record's ID is stored, so the worker can rebuild a Key instead of holding the
    // entity. The wrapper goes into a Blob through Java serialization.
    return (target, queueType, bundle) -> {
      DBStatisticsWorkItem workItem = new DBStatisticsWorkItem(bundle);
      workItem.setDBUpdateStatsID(target.getDbUpdateStats().getID().getValue());
      workItem.setData(new Blob(SerializationUtils.serialize(target.getWrapper())));
      return workItem;
    };
  }

  @Override
  protected void doProcessWorkItem(DBStatisticsWorkItem item) throws Exception {
    // Reverses the creator's serialization. The row is written in a fresh bundle of its own, not
    // the caller's.
    DBStatisticsTableWrapper wrapper = (DBStatisticsTableWrapper) SerializationUtils.deserialize(item.getData().toInputStream());
    Bundle bundle = new EntityBundleImpl();
    TableUpdateStats tus = new TableUpdateStats(bundle);
    // Links the row to the run's record by key alone, without loading the DatabaseUpdateStats
    // entity.
    InternalMethods.asTableUpdateStatsInternal(tus).setDatabaseUpdateStatsID(getDbUpdateStatsKey(item));
    tus.setTableName(wrapper.getTableName());
    tus.setStartTime(now());

    // Table statements run before histogram statements, so a failing table statement skips all
    // histograms for that table.
    try {
      executeStatements(tus, wrapper.getTableStatements(), TableUpdateStatsType.TC_TABLE, wrapper.getTableName());
      executeStatements(tus, wrapper.getHistogramStatements(), TableUpdateStatsType.TC_HISTOGRAM);
    } finally {
      tus.setEndTime(now());
      bundle.commit();
    }
  }

  private Key getDbUpdateStatsKey(DBStatisticsWorkItem item) {
    return new Key(DatabaseUpdateStats.TYPE.get(), item.getDBUpdateStatsID());
  }

  private void executeStatements(final TableUpdateStats tus, List<String> stmts, TableUpdateStatsType tableUpdateStatsType, String objectName) {
    for (String stmt : stmts) {
      executeStatement(tus, stmt, tableUpdateStatsType, objectName);
    }
  }

  /**
   * Each map key is a column name and is recorded as the statement's object name; the order
   * follows the map's iteration order.
   */
  private void executeStatements(final TableUpdateStats tus, Map<String, String> stmts, TableUpdateStatsType tableUpdateStatsType) {
    for (Map.Entry<String, String> entry : stmts.entrySet()) {
      executeStatement(tus, entry.getValue(), tableUpdateStatsType, entry.getKey());
    }

  }
  
  /**
   * The statement row is added to the bundle before execution, so it is still committed when the
   * statement fails.
   */
  private void executeStatement(final TableUpdateStats tus, final String stmt, TableUpdateStatsType tableUpdateStatsType, String objectName) {
    TableUpdateStatsStatement stmtInstrumentation = new TableUpdateStatsStatement(tus.getBundle());
    stmtInstrumentation.setTableUpdateStats(tus);
    stmtInstrumentation.setUpdateStatsType(tableUpdateStatsType);
    stmtInstrumentation.setObjectName(objectName);
    stmtInstrumentation.setUpdateStatsStatement(stmt);

    try {
      // Individual table updates do NOT run in the same transaction.
      ServerDependencies.getTransactionManager().execute(
              new SystemServiceTransaction(() -> DatabaseDependencies.getDatabaseAccessor().update(stmt))
      );
    } catch (TransactionException t) {
      // Logs the failing SQL, then rethrows unchecked so the work item fails and the caller's
      // finally block still commits.
      PLLoggerCategory.SERVER_DATABASE.info("Error updating statistics ({}))", stmt, t);
      ExceptionUtil.throwUnchecked(t);
    }
  }
  

  /**
   * Reloads the shared record from the last item's stored ID and sets its end time in the given
   * bundle; nothing happens if the record cannot be loaded.
   */
  @Override
  protected void doPostProcessing(Bundle bundle, final DBStatisticsWorkItem lastItem, boolean canceling) {
    DatabaseUpdateStats dbUpdateStats = (DatabaseUpdateStats) bundle.loadBean(getDbUpdateStatsKey(lastItem));
    if (dbUpdateStats != null) {
      dbUpdateStats.setEndTime(now());
      PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Database.Statistics.Completed"));
    }
  }

  /**
   * Every timestamp in this queue comes from the platform system clock.
   */
  private static Date now() {
    return PLDependencies.getSystemClock().getDateTime();
  }

}

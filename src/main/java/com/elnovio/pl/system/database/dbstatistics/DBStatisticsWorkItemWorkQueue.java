/*
 * Runs a database statistics update as a work queue. createTargets builds one target per table
 * from the database's statistics support, plus a single DatabaseUpdateStats record for the whole
 * run. The work item creator copies that record's ID and the serialized table statements onto each
 * DBStatisticsWorkItem. Workers deserialize the statements, record each one under a new
 * TableUpdateStats row and run it in its own system transaction. Post-processing reloads the
 * shared run record through the ID on the last item and stamps its end time; run options arrive as
 * at most one UpdateStatsRunParms argument.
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

/*
 * Creates a list of work items which are processed separately by update statistics jobs.
 */
@SuppressWarnings("PMD.AccessorClassGeneration")
final public class DBStatisticsWorkItemWorkQueue extends WorkItemSetWorkQueue<DBStatisticsWorkItemWorkQueue.Target, DBStatisticsWorkItem>
{
  public DBStatisticsWorkItemWorkQueue()
  {
    super(BatchProcessType.TC_DBSTATS, DBStatisticsWorkItem.TYPE);
  }

  @Override
  protected Collection<Target> createTargets(Bundle bundle, Object... args)
  {
    // Fails before any record is created when the current database cannot update statistics
    // through JDBC. The H2 support in this package returns false here unconditionally, so this
    // queue cannot build targets on H2.
    if (!DatabaseDependencies.getDatabase().getDBStatisticsSupport().supportsUpdateStatisticsThruJDBC()) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Statistics.DoesNotSupportStatistics", DBType.getCurrentType().toString()));
    }

    UpdateStatsRunParms runParms = extractParams(args);

    // Positional flags for the statement builder: the third is true unless the configuration asks
    // to discard query plans, and the fourth follows the run's incremental setting.
    List<DBStatisticsTableWrapper> targets = DatabaseDependencies.getDatabase().getDBStatisticsSupport()
      .getUpdateDatabaseStatisticsStatements(true, false, !PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue().booleanValue(), runParms.isIncremental());
    
    DatabaseUpdateStats dbUpdateStats = new DatabaseUpdateStats(bundle);
    dbUpdateStats.setStartTime(now());
    dbUpdateStats.setDescription(runParms.getDescription());
  
    boolean incremental = runParms.isIncremental();
    DBStatisticsSupport statisticsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();
    int threshold = statisticsSupport.getDBStatisticsConfig().getIncrementalUpdateThresholdPercent();
    // The stored SQL is the query that selects tables. Incremental runs use the threshold-filtered
    // variant and full runs use the plain one; the threshold is stored in both cases.
    dbUpdateStats.setupdateStatisticsSQL(incremental ? statisticsSupport.getIncrementalUpdateStatisticsTableInfoSQL(threshold)
                                                     : statisticsSupport.getUpdateStatisticsTableInfoSQL());
    dbUpdateStats.setIncremental(incremental);
    dbUpdateStats.setincrementalThresholdPercent(threshold);
    
    MetadataProperties mdProps = MetadataDependencies.getMetadataProperties();
    dbUpdateStats.setMajorSchemaVersion(mdProps.getApplicationMajorVersion());
    dbUpdateStats.setMinorSchemaVersion(mdProps.getApplicationMinorVersion());
    dbUpdateStats.setPlatformMajorSchemaVersion(mdProps.getPlatformMajorVersion());
    dbUpdateStats.setPlatformMinorSchemaVersion(mdProps.getPlatformMinorVersion());
    dbUpdateStats.setExtensionsSchemaVersion(mdProps.getExtensionsVersion());
    
    // An empty target list yields no work items, so the run is closed and logged as completed here
    // rather than in doPostProcessing.
    if (targets.isEmpty()) {
      dbUpdateStats.setEndTime(now());
      PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Database.Statistics.Completed"));
    }
    
    // Collections2.transform returns a lazy view, so Targets are built as the collection is
    // iterated. Every Target shares this one DatabaseUpdateStats instance.
    return Collections2.transform(targets, tableWrapper -> new Target(dbUpdateStats, tableWrapper));
  }

  /**
   * A null or empty argument array gives default parameters. Exactly one UpdateStatsRunParms is
   * used as given. Anything else, including two parameter objects, raises ParameterTypeException.
   */
  private UpdateStatsRunParms extractParams(Object... args)
  {
    if (args == null || args.length == 0)
    {
      return new UpdateStatsRunParms();
    }
    else if (args.length == 1 && args[0] instanceof UpdateStatsRunParms)
    {
      return (UpdateStatsRunParms)args[0];
    }
    else
    {
      throw new ParameterTypeException("DBStatisticsBatchProcess accepts at most one argument and, if provided, must be of type " +
          UpdateStatsRunParms.class.getSimpleName(),
          new BatchProcessException(getQueueType()));
    }
  }

  @Override
  public WorkItemCreator<Target,DBStatisticsWorkItem> getWorkItemCreator() {
    // Only the run record's ID and the serialized wrapper go onto the item.
    // DBStatisticsTableWrapper must therefore stay Serializable, and must match between the writer
    // and the worker that deserializes it.
    return (target, queueType, bundle) -> {
      DBStatisticsWorkItem workItem = new DBStatisticsWorkItem(bundle);
      workItem.setDBUpdateStatsID(target.getDbUpdateStats().getID().getValue());
      workItem.setData(new Blob(SerializationUtils.serialize(target.getWrapper())));
      return workItem;
    };
  }
  
  
  @Override
  protected void doProcessWorkItem(DBStatisticsWorkItem item) throws Exception {
    final DBStatisticsTableWrapper wrapper = (DBStatisticsTableWrapper) SerializationUtils.deserialize(item.getData().toInputStream());
    // Each item gets a fresh bundle, so its TableUpdateStats and statement rows commit
    // independently of other items.
    final Bundle bundle = new EntityBundleImpl();
    final TableUpdateStats tus = new TableUpdateStats(bundle);
    // Links the per-table row to the run through the ID stored on the work item.
    InternalMethods.asTableUpdateStatsInternal(tus).setDatabaseUpdateStatsID(getDbUpdateStatsKey(item));
    tus.setTableName(wrapper.getTableName());
    tus.setStartTime(now());

    try {
      executeStatements(tus, wrapper.getTableStatements(), TableUpdateStatsType.TC_TABLE, wrapper.getTableName());
      if(DBType.getCurrentType().isSQLServer()) {
        // histogram statements are only run separately on SQL Server
        executeStatements(tus, wrapper.getHistogramStatements(), TableUpdateStatsType.TC_HISTOGRAM);
      }
    } finally {
      // Commits the timing row and every statement row recorded so far, even when a statement
      // failed. The exception still propagates afterwards, so the item is treated as failed.
      tus.setEndTime(now());
      bundle.commit();
    }
    
  }

  private Key getDbUpdateStatsKey(DBStatisticsWorkItem item) {
    return new Key(DatabaseUpdateStats.TYPE.get(), item.getDBUpdateStatsID());
  }
  
  /**
   * List form: each statement is recorded with the table name as its object name.
   */
  private void executeStatements(TableUpdateStats tus, List<String> stmts, TableUpdateStatsType tableUpdateStatsType, String objectName) {
    for(String stmt:stmts) {
      executeStatement(tus,stmt,tableUpdateStatsType,objectName);
    }
  }

  /**
   * Map form: each key becomes the statement's object name and each value is the SQL; statements
   * run in the map's iteration order.
   */
  private void executeStatements(TableUpdateStats tus, Map<String, String> stmts, TableUpdateStatsType tableUpdateStatsType) {
    for(Map.Entry<String,String> entry:stmts.entrySet()) {
      executeStatement(tus,entry.getValue(),tableUpdateStatsType,entry.getKey());
    }
  }

  private void executeStatement(TableUpdateStats tus, final String stmt, TableUpdateStatsType tableUpdateStatsType, String objectName) {
    /*
     * Record the statement, then run it in its own system transaction.
     */
    TableUpdateStatsStatement stmtInstrumentation = new TableUpdateStatsStatement(tus.getBundle());
    stmtInstrumentation.setTableUpdateStats(tus);
    stmtInstrumentation.setUpdateStatsType(tableUpdateStatsType);
    stmtInstrumentation.setObjectName(objectName);
    stmtInstrumentation.setUpdateStatsStatement(stmt);
    
    // The SQL runs in a system transaction separate from the bundle holding the instrumentation
    // rows. A failure therefore does not discard the TableUpdateStatsStatement just added; the
    // caller's finally block commits it.
    try {
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> {
        DatabaseDependencies.getDatabaseAccessor().update(stmt);
      }));
    } catch (TransactionException t) {
      PLLoggerCategory.SERVER_DATABASE.info("Error updating statistics ({}))", stmt, t);
      ExceptionUtil.throwUnchecked(t); // rethrow so the work item fails
    }
  }
  
  @Override
  protected void doPostProcessing(Bundle bundle, final DBStatisticsWorkItem lastItem, boolean canceling) {
    // All items of a run carry the same run ID, so the last item is enough to find the record. If
    // the lookup returns null, the end time is not set.
    DatabaseUpdateStats dbUpdateStats = (DatabaseUpdateStats)bundle.loadBean(getDbUpdateStatsKey(lastItem));
    if (dbUpdateStats != null) {
      dbUpdateStats.setEndTime(now());
      PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Database.Statistics.Completed"));
    }
  }
  
  private static Date now() {
    return PLDependencies.getSystemClock().getDateTime();
  }

  /**
   * Pairs the run's {@link DatabaseUpdateStats} with the statements to execute for a table; used to create {@link DBStatisticsWorkItem}s.
   */
  static class Target
  {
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

}

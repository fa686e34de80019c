/*
 * Backs the page that starts, watches and downloads database consistency check runs. The
 * constructor loads every consistency check from the data model and builds a name-sorted list of
 * their tables, with each table listed once, plus the table groups; these feed the pickers. The
 * page's choices (table mode, all-types flag, description) stay in fields until submitBatch turns
 * them into ConsistCheckRunParms and starts the DBCONSISTENCYCHECK batch process. Other methods
 * read past DBConsistCheckRun records and zip them through ConsistencyChecksRunsPagePrinter, or
 * hand cancel, pause, resume, status and progress for the same batch type to WorkItemSetUtil.
 */
package gw.api.tools;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.elnovio.commons.typelist.TypeKeyNameable;
import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableGroup;
import com.elnovio.pl.system.database.TableGroups;
import com.elnovio.pl.system.database.checker.ConsistCheckRunParms;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.workitemset.WorkItemSetUtil;
import com.elnovio.pl.system.database.workitemset.WorkItemSetWorkQueueManager;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import entity.ConsistencyCheckWorkItem;
import entity.DBConsistCheckQueryExec;
import entity.DBConsistCheckRun;
import entity.WorkItemSet;

import gw.api.database.ConsistCheckRunTableSelectType;
import gw.api.database.ConsistencyCheck;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.cotta.TDirectory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

import typekey.BatchProcessType;
import typekey.ConsistencyCheckType;
import typekey.WorkItemSetState;

/**
 * One instance keeps the page's selections between calls, so the setters must run before
 * submitBatch reads them.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public class ConsistencyChecksRunsPageHelper {

  // Default is to check all tables; populateTablesToCheck switches on this value.
  private ConsistCheckRunTableSelectType _tableSelectMode = ConsistCheckRunTableSelectType.ALL_TABLES;
  private boolean checkAllTypes = true;
  // Guava's Iterables.transform gives a lazy view that wraps each type key as a TypeKeyNameable on
  // every pass. getConsistencyCheckType relies on that wrapper when it casts picker rows back.
  private Iterable<? extends Nameable> _consistCheckTypeCodes =
      Iterables.transform(ConsistencyCheckType.TYPE.get().getTypeKeys(false), TypeKeyNameable::new);

  private Iterable<? extends Nameable> _dbTableNames;
  private Iterable<? extends Nameable> _tableGroups;
  private String _description;
  private List<ConsistencyCheck> _consistencyCheckList;
  // Set true by runContainsSqlErrors once a shown run has SQL failures, and reset by
  // deleteDBConsistCheckRun. When it is false, isShowRerunColHeader queries the database instead.
  private boolean _showRerunColHeader = false;

  public ConsistencyChecksRunsPageHelper() {
    _consistencyCheckList =  DatabaseDependencies.getDatabase().getDataModel().getConsistencyChecks();
    // Keying by table name sorts the tables and keeps only the first table seen for each name,
    // since several checks can share a table; checks with no table are skipped. For example,
    // checks on B, A and B give [A, B].
    TreeMap<String, AbstractTable> abstractTableTreeMap = new TreeMap<>();
    for (ConsistencyCheck consistencyCheck : _consistencyCheckList) {
      AbstractTable associatedTable = consistencyCheck.getAssociatedTable();
      if (associatedTable != null && !abstractTableTreeMap.containsKey(associatedTable.getName())) {
        abstractTableTreeMap.put(associatedTable.getName(), associatedTable);
      }
    }
    initAndCheckTableGroups();
    _dbTableNames = abstractTableTreeMap.values();
  }

  public int getNumberOfThreads() { // sum of the workers of all executors in the cluster
    return calcNumberOfThreads(getWorkQueueExecutors(true));
  }

  // Only executors reporting isInCluster are counted, so a list from getWorkQueueExecutors(false)
  // still sums cluster members only: in-cluster executors with 4 and 2 workers plus an outside one
  // with 8 give 6.
  public int calcNumberOfThreads(List<WorkQueueExecutorInfo> executors) {
    int num = 0;
    for (WorkQueueExecutorInfo executor : executors) {
      if (executor.isInCluster()) {
        num += executor.getNumWorkers();
      }
    }
    return num;
  }

  // Wraps each of the manager's executor records in the nested WorkQueueExecutorInfo; Guava's
  // toList returns an immutable list.
  public List<WorkQueueExecutorInfo> getWorkQueueExecutors(boolean inClusterOnly) {
    return FluentIterable.from(ServerDependencies.getWorkItemSetWorkQueueManager().getRunningWorkExecutors(BatchProcessType.TC_DBCONSISTENCYCHECK, inClusterOnly))
      .transform(new Function<WorkItemSetWorkQueueManager.WorkQueueExecutorInfo, WorkQueueExecutorInfo>() {
        @Override
        public WorkQueueExecutorInfo apply(WorkItemSetWorkQueueManager.WorkQueueExecutorInfo info) {
          return new WorkQueueExecutorInfo(info);
        }
      })
      .toList();
  }


  public void setDesiredNumberOfThreads(int numberOfThreads) {
    try {
      ServerDependencies.getWorkItemSetWorkQueueManager().setDesiredThreadCount(BatchProcessType.TC_DBCONSISTENCYCHECK, numberOfThreads);
    } catch (IllegalArgumentException | IllegalStateException e) {
      throw new UserDisplayableException(e.getMessage(), e);
    }
  }

  @SuppressWarnings("ConstantConditions")
  public void initAndCheckTableGroups() {
    _tableGroups = TableGroups.getInstance().getTableGroups();
  }

  public ConsistencyCheck[] getConsistencyChecks(final String likeString) {
    Predicate<ConsistencyCheck> predicate;
    // A null or blank filter matches every check. Otherwise a check is kept only if its table name
    // contains the text, case-sensitive: "claim" matches "cc_claim" but not "Claim", and checks
    // with no table are dropped.
    if (StringUtils.isBlank(likeString)) {
      predicate = Predicates.alwaysTrue();
    } else {
      predicate = new Predicate<ConsistencyCheck>() {
        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean apply(ConsistencyCheck consistencyCheck) {
          AbstractTable table = consistencyCheck.getAssociatedTable();

          if (table == null) {
            return false;
          }
          return table.getName().contains(likeString);
        }
      };
    }

    return FluentIterable.from(_consistencyCheckList).filter(predicate).toArray(ConsistencyCheck.class);
  }

  public void downloadConsistencyChecks(final List<ConsistencyCheck> checks) {
    ZipFileDownloadAction zipFileDownloadAction = new ZipFileDownloadAction("ConsistencyChecks");
    // ZipFileDownloadAction supplies the root directory the printer writes into, and the download
    // is named "ConsistencyChecks".
    zipFileDownloadAction.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory root) throws IOException {
        new ConsistencyChecksPagePrinter(checks, root).print();
      }
    });
  }

  public Iterable<? extends Nameable> getConsistCheckTypeCodes() {
    return _consistCheckTypeCodes;
  }

  public Iterable<? extends Nameable> getDbTableNames() {
    return _dbTableNames;
  }

  public Iterable<? extends Nameable> getTableGroups() {
    return _tableGroups;
  }

  // This and getCheckTypeCode expect the row's Nameable to be a TypeKeyNameable, as built for
  // _consistCheckTypeCodes; any other row fails the cast with ClassCastException.
  public String getCheckTypeDescription(PickerRow row) {
    return getConsistencyCheckType(row).getDescription();
  }

  public String getCheckTypeCode(PickerRow row) {
    return getConsistencyCheckType(row).getCode();
  }

  /**
   * @return the {@link gw.entity.TypeKey} for the checkType represented by {@code row}.
   */
  private TypeKey getConsistencyCheckType(PickerRow row) {
    return ((TypeKeyNameable) row.getNameable()).getTypeKey();
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }


  // Loads every run, newest start time first, into a list with no limit, so all stored runs are
  // held in memory.
  public List<DBConsistCheckRun> getConsistCheckRunsByStartTime() {
    final Iterator iterator = Queries
        .createQuery(DBConsistCheckRun.TYPE.get())
        .select()
        .orderByDescending(DBConsistCheckRun.STARTTIME_PROP.get()).iterator();

    final List<DBConsistCheckRun> dbConsistCheckRuns = new ArrayList<>();
    while (iterator.hasNext()) {
      dbConsistCheckRuns.add((DBConsistCheckRun) iterator.next());
    }

    return dbConsistCheckRuns;
  }

  @SuppressWarnings("UnusedDeclaration")
  public String getFormattedDuration(long duration) {
    // The duration is in seconds and is scaled to milliseconds: 3725 gives "1:02:05". Hours are
    // not wrapped at 24, so 90000 gives "25:00:00".
    return DurationFormatUtils.formatDuration(duration * 1000, "H:mm:ss");
  }

  public void downloadConsistencyCheckRun(final DBConsistCheckRun dbConsistCheckRun) {
    // The single run is wrapped in an array because the printer takes an array. This download
    // passes false to print, while downloadConsistencyCheckErrorsRun passes true and uses a
    // different zip name.
    final DBConsistCheckRun[] consistCheckRuns = {dbConsistCheckRun};
    ZipFileDownloadAction zipFileDownloadAction = new ZipFileDownloadAction("ConsistencyCheckRun");
    zipFileDownloadAction.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory root) throws IOException {
          new ConsistencyChecksRunsPagePrinter(consistCheckRuns, root).print(false);
      }
    });
  }

  public void downloadConsistencyCheckErrorsRun(final DBConsistCheckRun dbConsistCheckRun) {
    final DBConsistCheckRun[] consistCheckRuns = {dbConsistCheckRun};
    ZipFileDownloadAction zipFileDownloadAction = new ZipFileDownloadAction("ConsistencyCheckRunErrorsOnly");
    zipFileDownloadAction.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory root) throws IOException {
        new ConsistencyChecksRunsPagePrinter(consistCheckRuns, root).print(true);
      }
    });
  }

  // Same as the single-run download but for several runs, and it reuses the "ConsistencyCheckRun"
  // zip name.
  public void downloadMultipleConsistencyCheckRuns(final DBConsistCheckRun[] consistCheckRuns) {
    ZipFileDownloadAction zipFileDownloadAction = new ZipFileDownloadAction("ConsistencyCheckRun");
    zipFileDownloadAction.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory root) throws IOException {
        new ConsistencyChecksRunsPagePrinter(consistCheckRuns, root).print(false);
      }
    });
  }

  public void deleteDBConsistCheckRun(DBConsistCheckRun dbConsistCheckRun) {
    Bundle bundle = new EntityBundleImpl();
    // A null run does nothing. Otherwise a new bundle deletes and commits right away, and the
    // header flag is cleared so the next isShowRerunColHeader queries again.
    if (dbConsistCheckRun != null) {
      bundle.delete(dbConsistCheckRun);
      bundle.commit();
      _showRerunColHeader = false;
    }
  }

  public ConsistCheckRunTableSelectType getTableSelectMode() {
    return _tableSelectMode;
  }

  public void setTableSelectMode(ConsistCheckRunTableSelectType tableSelectMode) {
    _tableSelectMode = tableSelectMode;
  }

  public boolean isCheckAllTypes() {
    return checkAllTypes;
  }

  public void setCheckAllTypes(boolean checkAllTypes) {
    this.checkAllTypes = checkAllTypes;
  }

  public void submitBatch(String[] chosenTables, PickerRow[] chosenTableGroups, PickerRow[] chosenConsistencyCheckTypes) {
    ConsistCheckRunParms consistCheckRunParms = new ConsistCheckRunParms();
    consistCheckRunParms.setRunDescription(getDescription());

    // Tables are validated before check types, so when both selections are empty the table error
    // is the one raised.
    populateTablesToCheck(consistCheckRunParms, chosenTables, chosenTableGroups);
    populateCheckTypesToUse(consistCheckRunParms, chosenConsistencyCheckTypes);

    try {
      PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_DBCONSISTENCYCHECK, new java.io.Serializable[]{consistCheckRunParms});
    } catch (AlreadyRunningException e) {
      // If a DBCONSISTENCYCHECK process is already running, the page gets an "Already running"
      // message instead of a second run.
      throw new UserDisplayableException("Already running");
    }

  }

  public void submitRerunBatch(DBConsistCheckRun dbConsistCheckRun) {
    ConsistCheckRunParms consistCheckRunParms = new ConsistCheckRunParms();
    // Rerun parameters carry only the earlier run's ID; no description, table or check-type choice
    // is set here.
    consistCheckRunParms.setRerunKey(dbConsistCheckRun.getID().getValue());
    try {
      PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_DBCONSISTENCYCHECK, new java.io.Serializable[]{consistCheckRunParms});
    } catch (AlreadyRunningException e) {
      throw new UserDisplayableException("Already running");
    }
  }


  public boolean runContainsSqlErrors(DBConsistCheckRun run) {
    Query<DBConsistCheckQueryExec> query = gw.api.database.Queries.createQuery(DBConsistCheckQueryExec.TYPE.get());
    query.compare(DBConsistCheckQueryExec.DBCONSISTCHECKRUN_PROP.get(), Relop.Equals, run);
    query.compare(DBConsistCheckQueryExec.SQLFAILUREMSG_PROP.get(), Relop.NotEquals, null);
    // Counts query executions of this run that have a non-null SQL failure message.
    boolean runContainsSqlErrors = 0 != query.select().getCount();
    // The OR-assignment keeps the flag true once any run checked so far had errors.
    _showRerunColHeader |= runContainsSqlErrors;
    return runContainsSqlErrors;
  }

  public boolean isShowRerunColHeader() {
    if (_showRerunColHeader) {
      return true;
    }
    // When the flag is not set, looks for a failed query execution in any run and stops counting
    // at the first match.
    Query<DBConsistCheckQueryExec> query = gw.api.database.Queries.createQuery(DBConsistCheckQueryExec.TYPE.get());
    query.compare(DBConsistCheckQueryExec.SQLFAILUREMSG_PROP.get(), Relop.NotEquals, null);
    return query.select().getCountLimitedBy(1) > 0;
  }

  public boolean isShowDownloadErrorsColHeader() {
    Query<DBConsistCheckQueryExec> query = gw.api.database.Queries.createQuery(DBConsistCheckQueryExec.TYPE.get());
    // Shows the download-errors column if any query execution in any run found more than zero
    // rows.
    query.compare(DBConsistCheckQueryExec.NUMROWS_PROP.get(), Relop.GreaterThan, 0);
    return query.select().getCountLimitedBy(1) > 0;
  }

  private void populateCheckTypesToUse(ConsistCheckRunParms consistCheckRunParms, PickerRow[] chosenCheckNames) {

    // Reads the checkAllTypes field. When it is false, at least one check-type row must be chosen,
    // or the CSV error display key is thrown.
    if (isCheckAllTypes()) {
      consistCheckRunParms.setForAllCheckTypes(true);
    } else {
      consistCheckRunParms.setForAllCheckTypes(false);

      if (chosenCheckNames.length == 0) {
        throw new UserDisplayableException(DisplayKey.get("Java.Print.CSV.Error"));
      }

      String[] chosenCheckTypes = new String[chosenCheckNames.length];
      int i = 0;
      for (PickerRow row : chosenCheckNames) {
        // Each picker row becomes its type code, in the order the rows were chosen.
        chosenCheckTypes[i++] = getConsistencyCheckType(row).getCode();
      }

      consistCheckRunParms.setSelectedCheckTypeCodes(chosenCheckTypes);
    }
  }

  private void populateTablesToCheck(ConsistCheckRunParms consistCheckRunParms, String[] chosenTables, PickerRow[] chosenTableGroups) {
    // The switch has no default branch, and a null _tableSelectMode throws NullPointerException
    // here.
    switch (_tableSelectMode) {
      case ALL_TABLES:
        consistCheckRunParms.setForAllTables(true);
        break;
      case SPECIFY_TABLES:
        if (chosenTables.length == 0) {
          throw new UserDisplayableException(DisplayKey.get("Java.Print.CSV.Error"));
        }

        consistCheckRunParms.setForAllTables(false);
        consistCheckRunParms.setSelectedTableNames(chosenTables);
        break;
      case SPECIFY_TABLEGROUPS:
        if (chosenTableGroups.length == 0) {
          throw new UserDisplayableException(DisplayKey.get("Java.Print.CSV.Error"));
        }

        consistCheckRunParms.setForAllTables(false);

        // The TreeSet merges the groups' table names, dropping names shared by groups and sorting
        // them: groups {b, a} and {a, c} give [a, b, c].
        TreeSet<String> chosenTableNamesTreeSet = new TreeSet<>();
        for (PickerRow row : chosenTableGroups) {
          TableGroup tableGroup = (TableGroup) row.getNameable();
          chosenTableNamesTreeSet.addAll(tableGroup.getTableNames());
        }

        consistCheckRunParms.setSelectedTableNames(chosenTableNamesTreeSet.toArray(new String[chosenTableNamesTreeSet.size()]));
        break;
    }
  }

  public void cancelRun() {
    WorkItemSetUtil.cancelRunAndForceCancelIfNecessary(
        BatchProcessType.TC_DBCONSISTENCYCHECK,
        ConsistencyCheckWorkItem.TYPE.get(),
        DBConsistCheckRun.TYPE.get(),
        DBConsistCheckRun.ENDTIME_PROP.get()
    );
  }

  public void pauseRun() {
    WorkItemSetUtil.stopWorkers(BatchProcessType.TC_DBCONSISTENCYCHECK);
  }

  public void resumeRun() {
    WorkItemSetUtil.startWorkers(BatchProcessType.TC_DBCONSISTENCYCHECK);
  }

  public boolean isRunning() {
    return WorkItemSetUtil.isWorkItemSetRunnning(BatchProcessType.TC_DBCONSISTENCYCHECK);
  }

  public boolean isWriterRunning() {
    return WorkItemSetUtil.isWriterRunning(BatchProcessType.TC_DBCONSISTENCYCHECK);
  }

  public boolean areWorkersRunning() {
    return WorkItemSetUtil.areWorkersRunning(BatchProcessType.TC_DBCONSISTENCYCHECK);
  }

  public boolean isCanceling() {
    return WorkItemSetUtil.isCanceling(BatchProcessType.TC_DBCONSISTENCYCHECK);
  }

  public String getStatus() {
    // Each listed WorkItemSetState maps to its display key; any other state throws
    // IllegalStateException.
    WorkItemSetState workItemSetStatus = getStatusType();
    if (workItemSetStatus == WorkItemSetState.TC_CANCELING) {
      return DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CurrentlyCanceling");
    } else if (workItemSetStatus == WorkItemSetState.TC_PROCESSING) {
      return DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CurrentlyRunning");
    } else if (workItemSetStatus == WorkItemSetState.TC_CURRENTLYSTUCK) {
      return DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CurrentlyStuck");
    } else if (workItemSetStatus == WorkItemSetState.TC_CURRENTLYPAUSED) {
      return DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CurrentlyPaused");
    }  else if (workItemSetStatus == WorkItemSetState.TC_CURRENTLYSTARTING) {
      return DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CurrentlyStarting");
    } else if (workItemSetStatus == WorkItemSetState.TC_COMPLETED) {
      return DisplayKey.get("Web.InternalTools.DBConsistCheckRun.CurrentlyNotRunning");
    } else {
      throw new IllegalStateException("Unknown state: " + workItemSetStatus);
    }
  }

  public WorkItemSetState getStatusType() {
    return WorkItemSetUtil
      .getWorkItemSetStatus(BatchProcessType.TC_DBCONSISTENCYCHECK, ConsistencyCheckWorkItem.TYPE.get());
  }

  public int getProgressPercentageIfRunning() {
    int numTotalOps = 0;
    int opsCompleted = 0;

    // Totals are summed across all running work item sets before dividing.
    for (WorkItemSet wis : WorkItemSetUtil.findCurrentlyRunning(BatchProcessType.TC_DBCONSISTENCYCHECK)) {
      numTotalOps += wis.getNumTotalOps().intValue();
      opsCompleted += wis.getNumOpsCompleted().intValue();
    }

    // Integer division rounds down: 7 of 9 operations gives 77. With no running set, or zero total
    // operations, the result is 100.
    return (numTotalOps != 0 ? (opsCompleted * 100) / numTotalOps : 100);
  }

  public boolean isWorkQueueStarted() {
    // Looks up the queue named by the batch type's code; getOrThrowIfInvalidQueueName throws if
    // that is not a valid queue name.
    return PLDependencies.getDistributedWorkerManager().isStartedClusterWide(PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(BatchProcessType.TC_DBCONSISTENCYCHECK.getCode()));
  }

  public boolean isOnlyOneServerInClusterProcessingWorkQueue(List<WorkQueueExecutorInfo> executors) {
    // Always false when clustering is disabled; otherwise true only when exactly one executor in
    // the given list is in the cluster.
    if (!PLConfigParameters.ClusteringEnabled.getValue()) {
      return false;
    } else {
      int serverCount = FluentIterable.from(executors).filter(new Predicate<WorkQueueExecutorInfo>() {
          public boolean apply(WorkQueueExecutorInfo input) {
            return input.isInCluster();
          }
        }).size();
      return serverCount == 1;
    }
  }

  // Exposes only the server name, maximum worker count and cluster flag of the manager's record.
  // Its constructor is private, so only the enclosing helper creates instances, in
  // getWorkQueueExecutors.
  public static class WorkQueueExecutorInfo {

    private final WorkItemSetWorkQueueManager.WorkQueueExecutorInfo _executorInfo;

    private WorkQueueExecutorInfo(WorkItemSetWorkQueueManager.WorkQueueExecutorInfo executorInfo) {
      _executorInfo = executorInfo;
    }

    public String getServerId() {
      return _executorInfo.getExecutor().getAppServerName();
    }

    public int getNumWorkers() {
      // Reports the executor's maximum number of workers, not how many are currently busy, and
      // calcNumberOfThreads sums this value.
      return _executorInfo.getExecutor().getMaxNumberOfWorkers();
    }

    public boolean isInCluster() {
      return _executorInfo.isInCluster();
    }
  }
}

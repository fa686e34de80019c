/*
 * Builds per-run summaries of work queue process histories for display by merging three database
 * lookups. between loads up to MAX_RUNS ProcessHistory rows whose type is a configured work queue
 * type. It then runs one grouped aggregate query over InstrumentedWorkerTask rows and, for each
 * queue name, a grouped count over that queue's own work item entity. Both lookups are keyed by
 * history ID, and the constructor reads them with defaults for missing rows before deriving
 * exception counts and overhead. Instances are immutable and hold only the derived values.
 */
package gw.api.web.tools;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.elnovio.commons.system.database.CountSQLFunction;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SumSQLFunction;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.InstrumentedWorkerTask;
import entity.ProcessHistory;
import entity.WorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.database.Relop;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;

public class WorkQueueRunDisplayInfo {
  // For time periods with many work queue history items, limit the number of entries displayed.
  public static final int MAX_RUNS = 1000;

  private final BatchProcessType _workQueueType;
  private final Date _writerStartedTime;
  private final Date _writerFinishedTime;
  /**
   * Taken from the history's ops-performed count, with null read as zero.
   */
  private final int _workItemCount;
  private final Date _workItemsFinishedTime;
  private final int _processedWorkItemCount;
  /**
   * Work items still tied to this history whose status is not failed; zero makes isCompleted true.
   */
  private final int _remainingWorkItemCount;
  private final int _cdcWorkItemCount;
  /**
   * Exception total with the CDC total subtracted.
   */
  private final int _exceptionWorkItemCount;
  private final int _failedWorkItemCount;
  /**
   * Share of management time in management plus work time, from 0 to 100.
   */
  private final double _workQueueOverheadPercentage;

  /**
   * A null end time skips the completion-date filter, so runs that have not completed are not
   * excluded by it.
   */
  public static List<WorkQueueRunDisplayInfo> since(final Date startTime) {
    return between(startTime, null);
  }

  /**
   * Returns runs oldest first; every history gets an entry even when it has no task statistics or
   * no remaining items.
   */
  public static List<WorkQueueRunDisplayInfo> between(final Date startTime, final Date endTime) {
    final List<ProcessHistory> histories = findProcessHistoriesBetween(startTime, endTime);
    final Map<Long, QueryRow> statistics = findWorkItemStatistics(getIds(histories));
    final Map<Long, Integer> remainingWorkItemCounts = countRemainingWorkItems(histories);
    final List<WorkQueueRunDisplayInfo> infos = Lists.newArrayListWithExpectedSize(histories.size());
    for (final ProcessHistory history : histories) {
      final long processHistoryId = history.getID().getValue();
      // Map lookups give null for histories with no aggregate row, and the constructor turns that
      // into defaults.
      infos.add(new WorkQueueRunDisplayInfo(history, statistics.get(processHistoryId), remainingWorkItemCounts.get(processHistoryId)));
    }
    return ImmutableList.copyOf(infos);
  }

  private static Map<Long, Integer> countRemainingWorkItems(List<ProcessHistory> histories) {
    Map<Long, Integer> results = Maps.newHashMap();

    // The process type code is used as the queue name when looking up the work queue.
    ImmutableListMultimap<String, ProcessHistory> processHistoriesByQueueName =
            Multimaps.index(histories, processHistory -> processHistory.getProcessType().getCode());
    for (final String queueName : processHistoriesByQueueName.keys()) {
      results.putAll(getRemainingWorkItems(getIds(processHistoriesByQueueName.get(queueName)), queueName));
    }
    return results;
  }

  /**
   * Returns history ID to count of non-failed work items; histories with no such items get no
   * entry and so count as zero remaining.
   */
  private static Map<Long, Integer> getRemainingWorkItems(List<Long> historyIds, String queueName) {
    Map<Long, Integer> results = Maps.newHashMap();

    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getWorkQueue(queueName);
    // An unregistered queue name yields an empty map, so its runs report zero remaining and count
    // as completed.
    if (workQueue == null) {
      return results;
    }

    // Each queue has its own work item entity type, so the history-ID and status properties are
    // resolved against that type.
    IEntityType workItemType = workQueue.getWorkItemType();
    Query<WorkItem> query = Queries.createQuery(workItemType);
    query.compareIn(WorkItem.PROCESSHISTORYID_DYNPROP.get(workItemType), historyIds);
    // Failed items are left out, so a run whose only leftover items failed still counts as
    // completed.
    query.compare(WorkItem.STATUS_DYNPROP.get(workItemType), Relop.NotEquals, WorkItemStatusType.TC_FAILED);
    // Column 0 is the history ID and column 1 the count, grouped by history ID.
    IQueryResult<WorkItem, QueryRow> result = ((DBQueryProcessor) query.select()).select(
            new QueryColumnBeanPath(WorkItem.PROCESSHISTORYID_DYNPROP.get(workItemType)),
            count(WorkItem.PROCESSHISTORYID_DYNPROP.get(workItemType)));

    for (QueryRow queryRow : result) {
      // The casts require column 0 to be a Long and column 1 an Integer, or a ClassCastException
      // is thrown.
      results.put((Long) queryRow.getColumn(0), (Integer) queryRow.getColumn(1));
    }
    return results;
  }

  /**
   * statistics is null when the run has no task rows, and remainingWorkItemCount is null when
   * nothing remains.
   */
  private WorkQueueRunDisplayInfo(final ProcessHistory history, final QueryRow statistics, Integer remainingWorkItemCount) {
    _workQueueType = history.getProcessType();
    final Integer opsPerformed = history.getOpsPerformed();
    _workItemCount = opsPerformed == null ? 0 : opsPerformed;
    _remainingWorkItemCount = remainingWorkItemCount == null ? 0 : remainingWorkItemCount;
    _writerStartedTime = history.getStartDate();
    // A run with no completion date is treated as finishing at the current system clock time.
    _writerFinishedTime = history.getCompleteDate() != null ? history.getCompleteDate() : PLDependencies.getSystemClock().getDateTime();
    // Column indices follow the select order in findWorkItemStatistics: 1 max end time, 2
    // processed, 3 CDCs, 4 exceptions, 5 failed, 6 work elapsed, 7 management elapsed; with no
    // tasks the items-finished time equals the writer finish time.
    _workItemsFinishedTime = (Date) getColumn(statistics, 1, _writerFinishedTime);
    _processedWorkItemCount = (Integer) getColumn(statistics, 2, 0);
    _cdcWorkItemCount = (Integer) getColumn(statistics, 3, 0);
    // The exception sum is reduced by the CDC sum, e.g. 10 exceptions and 3 CDCs give 7.
    _exceptionWorkItemCount = (Integer) getColumn(statistics, 4, 0) - _cdcWorkItemCount;
    _failedWorkItemCount = (Integer) getColumn(statistics, 5, 0);
    final long workElapsed = (Long) getColumn(statistics, 6, 0L);
    final long managementElapsed = (Long) getColumn(statistics, 7, 0L);
    // Guards against dividing by zero when both sums are zero; e.g. 250 management and 750 work
    // give 25.0.
    if (managementElapsed + workElapsed > 0) {
      _workQueueOverheadPercentage = managementElapsed * 100.0 / (managementElapsed + workElapsed);
    } else {
      _workQueueOverheadPercentage = 0;
    }
  }

  public BatchProcessType getWorkQueueType() {
    return _workQueueType;
  }

  public Date getWriterStartedTime() {
    return _writerStartedTime;
  }

  public Date getWriterFinishedTime() {
    return _writerFinishedTime;
  }

  public Date getWorkItemsFinishedTime() {
    return _workItemsFinishedTime;
  }

  public int getWorkItemCount() {
    return _workItemCount;
  }

  public int getCdcWorkItemCount() {
    return _cdcWorkItemCount;
  }

  public int getFailedWorkItemCount() {
    return _failedWorkItemCount;
  }

  public int getExceptionWorkItemCount() {
    return _exceptionWorkItemCount;
  }

  public int getProcessedWorkItemCount() {
    return _processedWorkItemCount;
  }

  public double getWorkQueueOverheadPercentage() {
    return _workQueueOverheadPercentage;
  }

  public boolean isCompleted() {
    return _remainingWorkItemCount == 0;
  }

  /**
   * True only when the run is complete and every written item is counted once, e.g. 100 written,
   * 95 processed and 5 failed.
   */
  public boolean isAccurate() {
    return isCompleted() && getWorkItemCount() == getProcessedWorkItemCount() + getFailedWorkItemCount();
  }

  /**
   * A missing row or a null column value, such as a sum with no values, gives the default, whose
   * type must match the caller's cast.
   */
  private Object getColumn(final QueryRow row, final int columnNumber, final Object defaultValue) {
    final Object value = row != null ? row.getColumn(columnNumber) : null;
    return value != null ? value : defaultValue;
  }

  private static List<ProcessHistory> findProcessHistoriesBetween(final Date startTime, final Date endTime) {
    final Query<ProcessHistory> query = Queries.createQuery(ProcessHistory.TYPE.get());
    // Each bound is applied only when given: start filters on creation date, end on completion
    // date.
    if (startTime != null) {
      query.compare(ProcessHistory.CREATIONDATE_PROP.get(), Relop.GreaterThanOrEquals, startTime);
    }
    if (endTime != null) {
      query.compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.LessThanOrEquals, endTime);
    }
    // Restricts results to process types that belong to configured work queues.
    query.compareIn(ProcessHistory.PROCESSTYPE_PROP.get(), workQueueBatchProcessTypes());
    final IQueryBeanResult<ProcessHistory> queryResult = query.select();
    queryResult.setPageSize(MAX_RUNS);
    // Sorting newest first before the limit, then reversing, keeps the newest runs but returns
    // them oldest first; e.g. 1500 matches yield the latest 1000 in ascending order.
    queryResult.orderByDescending(ProcessHistory.CREATIONDATE_PROP.get());
    return Lists.reverse(ImmutableList.copyOf(Iterables.limit(queryResult, MAX_RUNS)));
  }

  /**
   * A set drops repeated queue types before the list is built.
   */
  private static List<BatchProcessType> workQueueBatchProcessTypes() {
    final WorkQueue[] queues = PLDependencies.getDistributedWorkerManager().getConfiguredQueues();
    final Set<BatchProcessType> types = Sets.newHashSet();
    for (final WorkQueue queue : queues) {
      types.add(queue.getQueueType());
    }
    return ImmutableList.copyOf(types);
  }

  /**
   * Returns history ID to one aggregated row; with no IDs it skips the query and returns an empty
   * map.
   */
  private static Map<Long, QueryRow> findWorkItemStatistics(final List<Long> historyIds) {
    final Map<Long, QueryRow> results = Maps.newHashMap();
    if (!historyIds.isEmpty()) {
      final Query<InstrumentedWorkerTask> query = Queries.createQuery(InstrumentedWorkerTask.TYPE.get());
      query.compareIn(InstrumentedWorkerTask.PROCESSHISTORYID_PROP.get(), historyIds);
      final IQueryResult<InstrumentedWorkerTask, QueryRow> queryResult = ((DBQueryProcessor) query.select()).select(
              new QueryColumnBeanPath(InstrumentedWorkerTask.PROCESSHISTORYID_PROP.get()),
              max(InstrumentedWorkerTask.ENDTIME_PROP.get()),
              sum(InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.get()),
              sum(InstrumentedWorkerTask.CDCS_PROP.get()),
              sum(InstrumentedWorkerTask.EXCEPTIONS_PROP.get()),
              sum(InstrumentedWorkerTask.WORKITEMSFAILED_PROP.get()),
              sum(InstrumentedWorkerTask.WORKELAPSED_PROP.get()),
              sum(InstrumentedWorkerTask.MANAGEMENTELAPSED_PROP.get()));
      for (final QueryRow queryRow : queryResult) {
        results.put((Long) queryRow.getColumn(0), queryRow);
      }
    }
    return results;
  }

  /**
   * Lists.transform gives a lazy view, so IDs are read from the histories each time the list is
   * traversed.
   */
  private static List<Long> getIds(final List<ProcessHistory> history) {
    return Lists.transform(history, processHistory -> processHistory.getID().getValue());
  }

  /**
   * Wraps an aggregate SQL function in a column path bound to the same property, for use in the
   * grouped selects above.
   */
  private static QueryColumnBeanPath max(final IColumnPropertyInfo propertyInfo) {
    return new QueryColumnBeanPath(new MaxSQLFunction(propertyInfo), propertyInfo);
  }

  private static QueryColumnBeanPath sum(final IColumnPropertyInfo propertyInfo) {
    return new QueryColumnBeanPath(new SumSQLFunction(propertyInfo), propertyInfo);
  }

  private static QueryColumnBeanPath count(final IEntityPropertyInfo propertyInfo) {
    return new QueryColumnBeanPath(new CountSQLFunction(propertyInfo), propertyInfo);
  }
}

/*
 * Backs an internal batch-process tools page. It starts or synchronously runs batch processes and
 * reports each outcome as a request-scoped info or error message. It also drives the platform
 * scheduler, queries ProcessHistory rows, and builds a zipped HTML snapshot of process status.
 * Scheduler calls share one pattern: an IllegalArgumentException's own message is shown to the
 * user, while any other exception is wrapped in a localized error that carries the arguments, and
 * a success message is added only when no exception escapes. The static filters pair a localized
 * label from toString with a predicate, and the QueryBasedQueryFilter ones also narrow a database
 * query.
 */
package gw.api.web.tools;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.scheduler.SchedulerState;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.pl.web.util.report.TablePrinter;

import entity.ProcessHistory;

import gw.api.database.DBDateRange;
import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.tools.BatchProcess;
import gw.api.tools.BatchProcessRunResult;
import gw.api.util.DateUtil;
import gw.api.util.LocationUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import net.sf.cotta.TDirectory;

import typekey.BatchProcessType;
import typekey.BatchProcessTypeUsage;

public class BatchProcessInfoPage {

  /**
   * Starts the given process with no arguments and adds no message, unlike runWithArgs.
   */
  public void start(BatchProcess process) {
    process.start();
  }

  /**
   * Builds a fresh BatchProcess for the type and starts it with the arguments. The message reports
   * only that a start was attempted, since the process's outcome is not awaited here.
   */
  public void runWithArgs(BatchProcessType type, Serializable[] args) {
    BatchProcess process = new BatchProcess(type);
    process.start(args);
    LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Web.InternalTools.BatchProcessInfo.Message.StartAttempted", type));
  }

  /**
   * Refuses with an error message if the process is already running; otherwise it blocks in
   * runToCompletion and turns the result into a message.
   */
  public void runWriter(BatchProcess process) {
    if (process.isProcessRunning()) {
      LocationUtil.addRequestScopedErrorMessage(DisplayKey.get("Web.InternalTools.BatchProcessInfo.Message.AlreadyRunningError"));
      return;
    }

    BatchProcessRunResult batchProcessRunResult = process.runToCompletion();
    if (BatchProcessRunResult.SUCCESS.equals(batchProcessRunResult)) {
      LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Web.InternalTools.BatchProcessInfo.Message.Finished", process.getType().getDisplayName()));
    } else if (BatchProcessRunResult.TIMEOUT.equals(batchProcessRunResult)) {
      LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Web.InternalTools.BatchProcessInfo.Message.Started", process.getType().getDisplayName()));
    } else {
      // The assert only checks when assertions are enabled; with them off, any result other than
      // SUCCESS or TIMEOUT still falls through to the failure message.
      assert BatchProcessRunResult.FAILURE.equals(batchProcessRunResult);
      LocationUtil.addRequestScopedErrorMessage(DisplayKey.get("Web.InternalTools.BatchProcessInfo.Message.Failed", process.getType().getDisplayName()));
    }
  }

  /**
   * Hands ZipFileDownloadAction a callback that fills the directory it supplies with index.html
   * listing the given types.
   */
  public void download(final BatchProcessType[] types) {
    new ZipFileDownloadAction("BatchProcessInfo").perform(directory -> printHtmlFile(directory, types));
  }

  private void printHtmlFile(TDirectory directory, final BatchProcessType[] types) throws IOException {
    HTMLPagePrinter page = new HTMLPagePrinter("Batch Process Info", "index.html", directory);
    printBatchProcessTable(page, types);
    page.print();
  }

  /**
   * One row per type, in array order with the array index as the row index; the Active cell is
   * true while the process is starting or executing. A new BatchProcess is built per type only to
   * read its status.
   */
  private void printBatchProcessTable(HTMLPagePrinter page, BatchProcessType[] types) throws IOException {

    TablePrinter batchTable = new TablePrinter("batch");

    batchTable.addColumn("Batch Process","Description","Active");
    for (int i = 0; i < types.length; i++) {
      BatchProcessType type = types[i];
      BatchProcess process = new BatchProcess(type);
      batchTable.addCells(i, type.getUnlocalizedName(), type.getUnlocalizedDescription(), process.getProcessStatus().isStartingOrExecuting());
    }
    page.addChild(batchTable);
  }


  /**
   * Change the schedule for the batch process type.
   */
  public void changeSchedule(BatchProcessType type, String value) {
    try {
      // The schedule value is passed to the scheduler unchanged, and any rejection of it surfaces
      // through the catch blocks below.
      PLDependencies.getScheduler().startSchedule(type, value);
    } catch (IllegalArgumentException e) {
      throw new UserDisplayableException(e.getMessage(), e);
    } catch (Exception e) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Scheduler.Error.ChangeScheduleFailed"), new Object[]{type, value}, e);
    }
    LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Java.Scheduler.Changed", type));
  }

  /**
   * Runs each checked type in turn through runWriter, so every process blocks until it completes
   * or times out before the next begins. Each iteration also adds a start-attempted message after
   * runWriter's own result message.
   */
  public void runBatchProcesses(BatchProcessType[] checkedBoxes) {
    for (BatchProcessType batchProcessType : checkedBoxes) {
      BatchProcess process = new BatchProcess(batchProcessType);
      runWriter(process);
      LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Web.InternalTools.BatchProcessInfo.Message.StartAttempted", batchProcessType));
    }
  }

  /**
   * Stop the schedule for the batch process type.
   */
  public void stopSchedule(BatchProcessType type) {
    try {
      PLDependencies.getScheduler().stopSchedule(type);
    } catch (IllegalArgumentException e) {
      throw new UserDisplayableException(e.getMessage(), e);
    } catch (Exception e) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Scheduler.Error.StopScheduleFailed"), new Object[]{type}, e);
    }
    LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Java.Scheduler.Stopped", type));
  }

  /**
   * Start the schedule for the batch process type.
   */
  public void startSchedule(BatchProcessType type) {
    try {
      PLDependencies.getScheduler().startSchedule(type);
    } catch (IllegalArgumentException e) {
      throw new UserDisplayableException(e.getMessage(), e);
    } catch (Exception e) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Scheduler.Error.StartScheduleFailed"), new Object[]{type}, e);
    }
    // The started message includes the schedule as the scheduler reports it after startSchedule,
    // not the value in the configuration.
    LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Java.Scheduler.Started", type, PLDependencies.getScheduler().getSchedule(type)));
  }

  /**
   * Sync the schedule for the batch process type with the configuration.
   */
  public void syncScheduleWithConfiguration(BatchProcessType type) {
    try {
      PLDependencies.getScheduler().syncScheduleWithConfiguration(type);
    } catch (IllegalArgumentException e) {
      throw new UserDisplayableException(e.getMessage(), e);
    } catch (Exception e) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Scheduler.Error.SyncScheduleFailed"), new Object[]{type}, e);
    }
    // The schedule is read back after syncing; null means the configuration leaves the type
    // unscheduled, so the message reports it as stopped.
    String newSchedule = PLDependencies.getScheduler().getSchedule(type);
    if (newSchedule != null) {
      LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Java.Scheduler.Started", type, newSchedule));
    } else {
      LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Java.Scheduler.Stopped", type));
    }
  }

  /**
   * Get the schedule for the batch process type as defined in the configuration.
   */
  public String getScheduleFromConfiguration(BatchProcessType type) {
    return PLDependencies.getScheduler().getScheduleFromConfiguration(type);
  }

  /**
   * Suspend the scheduler.
   */
  public void suspendScheduler() {
    try {
      PLDependencies.getScheduler().suspend();
    } catch (IllegalArgumentException e) {
      throw new UserDisplayableException(e.getMessage(), e);
    } catch (Exception e) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Scheduler.Error.SuspendSchedulerFailed"), e);
    }
  }

  /**
   * Resume the scheduler.
   */
  public void resumeScheduler() {
    try {
      PLDependencies.getScheduler().resume();
    } catch (IllegalArgumentException e) {
      throw new UserDisplayableException(e.getMessage(), e);
    }
    catch (Exception e) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Scheduler.Error.ResumeSchedulerFailed"), e);
    }
    LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Java.Scheduler.Resumed"));
  }

  /**
   * Get whether the scheduler is suspended.
   */
  public boolean isSchedulerSuspended() {
    return PLDependencies.getScheduler().getState() == SchedulerState.SUSPENDED;
  }

  /**
   * Get whether the scheduler is enabled.
   */
  public boolean isSchedulerEnabled() {
    // Any state except DISABLED counts as enabled, so a suspended scheduler is still reported as
    // enabled.
    return PLDependencies.getScheduler().getState() != SchedulerState.DISABLED;
  }


  /**
   * Finds all process history entries for the given process type.
   */
  public IQueryBeanResult findProcessHistory(BatchProcessType type) {
    // The query is restricted only by process type; the processor returned is the result set, with
    // no date or completion limits.
    Query q = new QueryImpl(ProcessHistory.TYPE.get());
    TableObject table = q.getPrimaryTableObject();
    table.getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), type, true);
    return q.getProcessor();
  }

  /**
   * Narrows findProcessHistory to runs with both start and complete dates set, created from a
   * begin date lastNumDays before today. Example: lastNumDays 7 gives a begin date seven days
   * back; 0 gives today.
   */
  public IQueryBeanResult findLastProcessHistory(BatchProcessType type, int lastNumDays) {
    Query q = new QueryImpl(ProcessHistory.TYPE.get());
    TableObject table = q.getPrimaryTableObject();
    table.getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), type, true);
    table.getRestriction().compare(ProcessHistory.STARTDATE_PROP.get(), Relop.NE_RELOP, null, false);
    table.getRestriction().compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.NE_RELOP, null, false);

    Date date = DateUtil.addDays(DateUtil.currentDate(), -1 * lastNumDays);
    DBDateRange range = new DBDateRange();
    range.setBeginDate(date, false);
    table.getRestriction().compareRange(ProcessHistory.CREATIONDATE_PROP.get(), range, true);

    return q.getProcessor();
  }

  /**
   * Usage filters for the process type list; each toString supplies the label shown for the
   * filter, and applyFilter decides per BatchProcessType object.
   */
  private static final BeanBasedQueryFilter ALL_USAGES_FILTER = new BeanBasedQueryFilter() {
    public boolean applyFilter(Object obj) {
      return true;
    }

    public String toString() {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.UsageFilter.All");
    }
  };

  private static final BeanBasedQueryFilter SCHEDULABLE_USAGE_FILTER = new BeanBasedQueryFilter() {
    public boolean applyFilter(Object obj) {
      return ((BatchProcessType) obj).hasCategory(BatchProcessTypeUsage.TC_SCHEDULABLE);
    }

    public String toString() {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.UsageFilter.Schedulable");
    }
  };

  private static final BeanBasedQueryFilter RUNABLE_USAGE_FILTER = new BeanBasedQueryFilter() {
    public boolean applyFilter(Object obj) {
      return ((BatchProcessType) obj).hasCategory(BatchProcessTypeUsage.TC_UIRUNNABLE);
    }

    public String toString() {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.UsageFilter.Runable");
    }
  };

  /**
   * Accepts a type with either the schedulable or the UI-runnable category, so its matches are the
   * union of the two single-category filters below it.
   */
  private static final BeanBasedQueryFilter DEFAULT_USAGES_FILTER = new BeanBasedQueryFilter() {
    public boolean applyFilter(Object obj) {
      return ((BatchProcessType) obj).hasCategory(BatchProcessTypeUsage.TC_SCHEDULABLE) ||
          ((BatchProcessType) obj).hasCategory(BatchProcessTypeUsage.TC_UIRUNNABLE);
    }

    public String toString() {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.UsageFilter.Default");
    }
  };


  /**
   * Array order is the order in which these usage filters are offered, with the default-usage
   * filter first.
   */
  public static final BeanBasedQueryFilter[] USAGE_FILTERS = new BeanBasedQueryFilter[]{
      DEFAULT_USAGES_FILTER,
      ALL_USAGES_FILTER,
      SCHEDULABLE_USAGE_FILTER,
      RUNABLE_USAGE_FILTER};


  private static final QueryBasedQueryFilter ALL_FILTER = new QueryBasedQueryFilter() {
    public boolean applyFilter(Object obj) {
      return true;
    }

    public Query filterQuery(Query query) {
      return query;
    }

    public String toString() {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.Filter.All");
    }
  };

  /**
   * Marks a history row as failed when it had any failed operations, has no complete date, or did
   * not run to completion. applyFilter tests these in memory and filterQuery adds the same three
   * conditions through createOrRestriction, so the two must be kept in step.
   */
  private static final QueryBasedQueryFilter FAILED_FILTER = new QueryBasedQueryFilter() {
    public boolean applyFilter(Object obj) {
      ProcessHistory ph = (ProcessHistory) obj;
      return ph.getFailedOps() != 0 ||
          ph.getCompleteDate() == null ||
          !ph.isRanToCompletion();
    }

    public Query filterQuery(Query query) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      restriction.createOrRestriction().compare(ProcessHistory.FAILEDOPS_PROP.get(), Relop.NE_RELOP, 0 , false);
      restriction.createOrRestriction().compareEquals(ProcessHistory.COMPLETEDATE_PROP.get(), null, false);
      restriction.createOrRestriction().compareEquals(ProcessHistory.RANTOCOMPLETION_PROP.get(), Boolean.FALSE, false);
      return query;
    }

    public String toString() {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.Filter.Failed");
    }
  };

  /**
   * History filters offered in this order, with the failed filter first and the pass-through
   * filter second.
   */
  public static final QueryBasedQueryFilter[] FILTERS = new QueryBasedQueryFilter[]{
      FAILED_FILTER,
      ALL_FILTER
  };

}

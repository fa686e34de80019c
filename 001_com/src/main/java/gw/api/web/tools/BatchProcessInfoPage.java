/*
 * Backs a batch process screen through a single _message string that actions write and getMessage
 * reads. Run actions build BatchProcess objects per type; start, stop and change-schedule actions
 * delegate to the batch process manager. download writes an HTML table of the given types into a
 * zip. findProcessHistory and findLastProcessHistory return ProcessHistory queries. The static
 * USAGE_FILTERS and FILTERS arrays hold filters over batch process types and over process
 * histories.
 */
package gw.api.web.tools;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.typelist.tl.BatchProcessTypeUsage;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.TablePrinter;

import gw.api.database.DBDateRange;
import gw.api.database.IQueryBeanResult;
import gw.api.tools.BatchProcess;
import gw.api.tools.BatchProcessRunResult;
import gw.api.util.DateUtil;

import java.io.IOException;
import java.util.Date;

import net.sf.cotta.TDirectory;

import org.apache.commons.lang.SystemUtils;

/**
 * Implements the back-end for the Batch Process Info screen of the
 * Internal Tools Web Page Set.
 */
public class BatchProcessInfoPage {

  /**
   * runWithArgs appends to this text, runBatchProcesses resets and rebuilds it, and every other
   * action replaces it outright.
   */
  private String _message;

  /**
   * Starts the process without touching _message.
   */
  public void start(BatchProcess process) {
    process.start();
  }

  public boolean isBatchServer() {
    return InitTab.getInstance().getEnvironment().isBatchServer();
  }

  /**
   * Starts a fresh process for the type with the given arguments and does not wait for a result.
   * It only appends a start-attempted line.
   */
  public void runWithArgs(BatchProcessType type, Object[] args) {
    BatchProcess process = new BatchProcess(type);
    process.start(args);
    _message += PLDisplayKeys.Web_InternalTools_BatchProcessInfo_Message_StartAttempted.localize(type) + SystemUtils.LINE_SEPARATOR;
  }

  /**
   * If the process is already running, only an error message is set and nothing runs. Otherwise
   * runToCompletion blocks, and its result picks the message: SUCCESS reports finished, TIMEOUT
   * reports started, and anything else reports failed.
   */
  public void runWriter(BatchProcess process)
  {
    DisplayKey key;
    if (process.isProcessRunning()) {
       _message = PLDisplayKeys.Web_InternalTools_BatchProcessInfo_Message_AlreadyRunningError.localize();
    }
    else {
      BatchProcessRunResult batchProcessRunResult = process.runToCompletion();

      if (BatchProcessRunResult.SUCCESS.equals(batchProcessRunResult)) {
        key = PLDisplayKeys.Web_InternalTools_BatchProcessInfo_Message_Finished;
      }
      else if (BatchProcessRunResult.TIMEOUT.equals(batchProcessRunResult)) {
        key = PLDisplayKeys.Web_InternalTools_BatchProcessInfo_Message_Started;
      }
      else {
        // The assert is checked only when assertions are enabled; any other result still falls
        // through to the failed message.
        assert BatchProcessRunResult.FAILURE.equals(batchProcessRunResult);
        key = PLDisplayKeys.Web_InternalTools_BatchProcessInfo_Message_Failed;
      }
      // Replaces _message. runBatchProcesses depends on this, because it saves the earlier text
      // before each call.
      _message = key.localize(new String[] { process.getType().getDisplayName()});
    }
  }

  /**
   * types is final so the anonymous populator can read it. The zip action supplies the directory
   * that receives index.html.
   */
  public void download(final BatchProcessType[] types) {
    new ZipFileDownloadAction("BatchProcessInfo").perform(new DirectoryPopulator() {
      public void populate(TDirectory directory) throws IOException {
        printHtmlFile(directory, types);
      }
    });
  }

  private void printHtmlFile(TDirectory directory, BatchProcessType[] types)
    throws IOException {
    HTMLPagePrinter page = new HTMLPagePrinter("Batch Process Info", "index.html", directory);
    printBatchProcessTable(page, types);
    page.print();
  }

  /**
   * Each row is keyed by the array index as a string and shows the unlocalized name, the
   * description and the active status of a new BatchProcess for that type.
   */
  private void printBatchProcessTable(HTMLPagePrinter page, BatchProcessType[] types) throws IOException {
    TablePrinter batchTable = new TablePrinter("batch");
    batchTable.addColumn("Batch Process","Description","Active");
    for (int i = 0; i < types.length; i++) {
      BatchProcessType type = types[i];
      BatchProcess process = new BatchProcess(type);
      batchTable.addCells(Integer.toString(i), type.getUnlocalizedName(),
                type.getUnlocalizedDescription(),
                process.getActiveStatus() );
    }
    page.addChild(batchTable);
  }

  public String getMessage() {
    return _message;
  }

  /**
   * A non-null message from the manager is shown as returned; a null result is replaced by the
   * localized schedule-changed message.
   */
  public void changeSchedule(BatchProcessType type, String value) {
    _message = PLDependencies.getBatchProcessManager().startSchedule(type, value);
    if (_message == null) {
      _message = PLDisplayKeys.Java_Scheduler_Changed.localize(type);
    }
  }

  /**
   * Processes run one after another, each to completion, before the next starts. Each pass saves
   * the text so far, lets runWriter overwrite _message, then joins the saved text, runWriter's
   * result and a start-attempted line. With two types, the message reads: result of the first,
   * start attempted for the first, result of the second, start attempted for the second.
   */
  public void runBatchProcesses(BatchProcessType[] checkedBoxes) {
    _message = "";
    for (BatchProcessType batchProcessType : checkedBoxes) {
      BatchProcess process = new BatchProcess(batchProcessType);
      String previous = _message;
      runWriter(process);
      _message = previous + _message + SystemUtils.LINE_SEPARATOR + PLDisplayKeys.Web_InternalTools_BatchProcessInfo_Message_StartAttempted.localize(batchProcessType) + SystemUtils.LINE_SEPARATOR;
    }
  }

  /**
   * Same pattern as changeSchedule: the manager's message, or the localized stopped message when
   * it returns null.
   */
  public void stopSchedule(BatchProcessType type)
  {
    _message = PLDependencies.getBatchProcessManager().stopSchedule(type);
    if (_message == null) {
      _message = PLDisplayKeys.Java_Scheduler_Stopped.localize(type);
    }
  }

  /**
   * The manager's message, or the localized started message when it returns null.
   */
  public void startSchedule(BatchProcessType type)
   {
     _message = PLDependencies.getBatchProcessManager().startSchedule(type);
     if (_message == null) {
       _message = PLDisplayKeys.Java_Scheduler_Started.localize(type);
     }
   }

  /**
   * Restricts ProcessHistory to the given type and returns the query's processor.
   */
  public IQueryBeanResult findProcessHistory(BatchProcessType type)
  {
      Query q = new QueryImpl(ProcessHistory.TYPE.get());
      TableObject table = q.getPrimaryTableObject();
      table.getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), type, true);
      return q.getProcessor();
  }

  /**
   * Matches histories of the type that have a complete date and whose start date lies in a range
   * beginning lastNumDays before the current date, with no end date set. For example, lastNumDays
   * 7 begins the range seven days back, and 0 begins it at the current date.
   */
  public IQueryBeanResult findLastProcessHistory(BatchProcessType type, int lastNumDays)
  {
      Query q = new QueryImpl(ProcessHistory.TYPE.get());
      TableObject table = q.getPrimaryTableObject();
      table.getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), type, true);
      table.getRestriction().compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.NE_RELOP, null, false);
      Date date = DateUtil.addDays(DateUtil.currentDate(), -1 * lastNumDays);
      DBDateRange range = new DBDateRange();
      range.setBeginDate(date, false);
      table.getRestriction().compareRange(ProcessHistory.STARTDATE_PROP.get(), range, true);
      return q.getProcessor();
  }

  /**
   * All BatchProcessType filter.
   */
  private static final BeanBasedQueryFilter ALL_USAGES_FILTER =
    new BeanBasedQueryFilter() {
      // Accepts every object; toString supplies its localized label.
      public boolean applyFilter(Object obj) {
        return true;
      }

      public String toString() {
        return PLDisplayKeys.Web_InternalTools_BatchProcessInfo_UsageFilter_All.localize();
      }
    };

  /**
   * Schedulable filter.
   */
  private static final BeanBasedQueryFilter SCHEDULABLE_USAGE_FILTER =
    new BeanBasedQueryFilter() {
      // Casts without checking, so any object that is not a BatchProcessType throws
      // ClassCastException.
      public boolean applyFilter(Object obj) {
        return ((BatchProcessType) obj).
          hasCategory(BatchProcessTypeUsage.TC_SCHEDULABLE.get());
      }

      public String toString() {
        return PLDisplayKeys.Web_InternalTools_BatchProcessInfo_UsageFilter_Schedulable.localize();
      }
    };

  /**
   * Runable filter.
   */
  private static final BeanBasedQueryFilter RUNABLE_USAGE_FILTER =
    new BeanBasedQueryFilter() {
      public boolean applyFilter(Object obj) {
        return ((BatchProcessType) obj).
          hasCategory(BatchProcessTypeUsage.TC_UIRUNNABLE.get());
      }

      public String toString() {
        return PLDisplayKeys.Web_InternalTools_BatchProcessInfo_UsageFilter_Runable.localize();
      }
    };

  /**
   * Default filter.
   */
  private static final BeanBasedQueryFilter DEFAULT_USAGES_FILTER =
    new BeanBasedQueryFilter() {
      // Accepts a type that is either schedulable or runnable from the UI.
      public boolean applyFilter(Object obj) {
        return ((BatchProcessType) obj).
          hasCategory(BatchProcessTypeUsage.TC_SCHEDULABLE.get()) ||
          ((BatchProcessType) obj).
          hasCategory(BatchProcessTypeUsage.TC_UIRUNNABLE.get());
      }

      public String toString() {
        return PLDisplayKeys.Web_InternalTools_BatchProcessInfo_UsageFilter_Default.localize();
      }
    };

  /**
   * DEFAULT_USAGES_FILTER sits at index 0.
   */
  public static final BeanBasedQueryFilter[] USAGE_FILTERS =
  {
    DEFAULT_USAGES_FILTER,
    ALL_USAGES_FILTER,
    SCHEDULABLE_USAGE_FILTER,
    RUNABLE_USAGE_FILTER,
  };

/**
 * The filter used in this class
 */
  private static final QueryBasedQueryFilter ALL_FILTER =
    new QueryBasedQueryFilter()
    {
      // Both methods let everything through: applyFilter accepts any object and filterQuery
      // returns the query unchanged.
      public boolean applyFilter(Object obj)
      {
        return true;
      }

      public Query filterQuery(Query query)
      {
        return query;
      }

      public String toString() {
        return PLDisplayKeys.Web_InternalTools_BatchProcessInfo_Filter_All.localize();
      }
    };

  private static final QueryBasedQueryFilter FAILED_FILTER =
    new QueryBasedQueryFilter()
    {
      // A history counts as failed when its failed-ops count is nonzero, it has no complete date,
      // or it did not run to completion.
      public boolean applyFilter(Object obj)
      {
        ProcessHistory ph = (ProcessHistory) obj;
        return ph.getFailedOps().intValue() != 0 ||
               ph.getCompleteDate() == null ||
               ! ph.isRanToCompletion();
      }

      // Adds, through createOrRestriction, the same three conditions that applyFilter checks, so
      // query results and in-memory filtering agree. It changes the passed query and returns that
      // same object.
      public Query filterQuery(Query query)
      {
        Restriction restriction = query.getPrimaryTableObject().getRestriction();

        restriction.createOrRestriction().compare(
            ProcessHistory.FAILEDOPS_PROP.get(),
            Relop.NE_RELOP,
            0, false);

        restriction.createOrRestriction().compareEquals(
            ProcessHistory.COMPLETEDATE_PROP.get(),
            null, false);
        restriction.createOrRestriction().compareEquals(
            ProcessHistory.RANTOCOMPLETION_PROP.get(),
            false, false);
        return query;
      }


      public String toString() {
        return PLDisplayKeys.Web_InternalTools_BatchProcessInfo_Filter_Failed.localize();
      }
    };

  /**
   * FAILED_FILTER sits at index 0, ahead of ALL_FILTER.
   */
  public static final QueryBasedQueryFilter[] FILTERS =
  {
    FAILED_FILTER,
    ALL_FILTER
  };
}

/*
 * Builds a set of HTML pages reporting on work queues, written into one directory, plus a
 * per-queue CSV history file. print() writes an index table linking to one page per queue, and
 * each queue page stacks tables in a fixed order: problem items, writer runs, per-thread and
 * per-host worker summaries, batch-time percentiles, hourly item distribution, then one batch
 * table per worker. The page model (_page) supplies the queue, worker and item data. Elapsed batch
 * times come from a direct query on InstrumentedWorkerTask rows. The two shared formatters keep
 * all numbers and CSV dates in one style.
 */
package gw.api.web.tools;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.batchprocessing.WriterCounts;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;
import com.elnovio.util.GwOutputProcessor;
import com.elnovio.util.csv.CSVBuilder;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.system.PLConfigParameters;
import gw.api.tools.PagePrinter;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;

import org.apache.commons.math.stat.StatUtils;

public class WorkQueueInfoPagePrinter implements PagePrinter {
  private WorkQueueInfoPage _page;
  private TDirectory _directory;

  private NumberFormat _nf = null;
  private DateFormat _df = null;

  public WorkQueueInfoPagePrinter(TDirectory directory, WorkQueueInfoPage page) {
    _directory = directory;
    _page = page;

    // Every number shown through _nf has exactly one decimal and at least one integer digit, so
    // 3.46 prints as "3.5" and 0.5 as "0.5" rather than ".5".
    _nf = NumberFormatUtil.getNumberFormat().getJavaNumberFormat();
    _nf.setMinimumIntegerDigits(1);
    _nf.setMinimumFractionDigits(1);
    _nf.setMaximumFractionDigits(1);
    // Short date-and-time style from the default locale; it is used only for the CSV history.
    _df = DateFormat.getInstance();
  }

  public void print() throws IOException {
    WorkQueueDisplayInfo[] queues = _page.getWorkQueueList();
    // The index is written first, but each queue page name comes from the same
    // fileNameForQueueWithIndex(i) used for the index links. The array order must therefore match
    // between the two loops, or links would point to the wrong queue.
    printIndexFile(queues);
    for (int i = 0; i < queues.length; i++) {
      WorkQueueDisplayInfo queue = queues[i];
      printQueueInfo(i, queue);
    }
  }

  private void printIndexFile(WorkQueueDisplayInfo queues[]) throws IOException {
    HTMLPagePrinter page = new HTMLPagePrinter("Work Queues", "index.html", _directory);
    printWorkQueueTable(page, queues);
    page.print();
  }

  private void printQueueInfo(int index, WorkQueueDisplayInfo queue)
      throws IOException {
    String title = queue.getQueueType().getDisplayName();
    HTMLPagePrinter page = new HTMLPagePrinter(title,
      fileNameForQueueWithIndex(index), _directory);
    // Sections appear on the page in the order the children are added below, so the call order
    // here sets the page layout.
    page.addChild(new HTMLContentPrinter(title).withTag("h1"));

    printWorkItem(page, queue);
    printWorkItemByWriterTable(page, queue);

    WorkQueueWorkerDisplayInfo [] queueWorkerInfoArray =
          _page.getWorkQueueWorkerInfoArray(queue);
    printWorkerByQueueTable(page, queueWorkerInfoArray);
    printWorkerStatisticsTable(page, queueWorkerInfoArray);
    printWorkItemDistribution(page, queue);
    // The worker index i here must equal the one used in the summary tables. Their "Details" links
    // target anchorForWorkerRun(i), and this loop creates those anchors from the same array order.
    for (int i = 0; i < queueWorkerInfoArray.length; i++) {
      WorkQueueWorkerDisplayInfo worker = queueWorkerInfoArray[i];
      printWorkerRunTable(page, i, worker);
    }
    page.print();
  }

  private void printWorkItemDistribution(HTMLPagePrinter page,
      WorkQueueDisplayInfo queue) throws IOException {
    WorkQueueItemDistribution[] distributions = _page.getItemDistribution(queue);
    TablePrinter itemTable = new TablePrinter("Item Distribution by hour");
    itemTable.addColumn(
        "Starting Hour",
        "Processed Count",
        "Exception Count",
        "Orphans Claimed",
        "Orphans Failed"
    );
    for (int i = 0; i < distributions.length; i++) {
      WorkQueueItemDistribution distribution = distributions[i];
      // Each row's first argument is the distribution's position in the array; the remaining five
      // values fill the five declared columns.
      itemTable.addCells(
          Integer.toString(i),
          printDate(distribution.getStartHour()),
          distribution.getProcessedCount(),
          distribution.getExceptionCount(),
          distribution.getOrphansClaimedCount(),
          distribution.getOrphansFailedCount()
      );
    }
    page.addChild(itemTable);
  }

  private void printWorkItem(HTMLPagePrinter page,
      WorkQueueDisplayInfo queue) throws IOException {
    DBQueryProcessor qp = _page.getWorkItems(queue);
    WorkQueueInfoPage.AllProblems filter = new WorkQueueInfoPage.AllProblems();
    // The AllProblems filter is both attached to the query processor and re-checked on each item
    // below. Items that are null or that fail the filter produce no row.
    qp.addFilter(filter);
    Iterator iterator = qp.iterator();
    TablePrinter itemTable = new TablePrinter("Current problem items");
    itemTable.addColumn(
        "WorkItem Id", "Created", "Updated", "Status", "Server", "Writer", "Retries", "Error"
    );
    while (iterator.hasNext()) {
      WorkItem wi = (WorkItem) iterator.next();
      if (wi != null && filter.applyFilter(wi)) {
        Key historyID = wi.getProcessHistoryID();
        Key key = ((KeyableBean) wi).getId();
        // A missing key is shown as the literal text "null" instead of failing; the process
        // history ID is treated the same way below.
        String id = key == null ? "null" : Integer.toString(key.getValue());
        itemTable.addCells(id, id,
            printDate(wi.getCreationTime()), printDate(wi.getLastUpdateTime()),
            wi.getStatus(), wi.getCheckedOutBy(),
            historyID == null ? "null" : Integer.toString(historyID.getValue()),
            wi.getNumRetries(), wi.getException());
      }
    }
    page.addChild(itemTable);
  }

  private void printWorkQueueTable(HTMLPagePrinter page,
      WorkQueueDisplayInfo queues[])
          throws IOException {
    TablePrinter queuePrinter = new TablePrinter("Queue");
    queuePrinter.addColumn("Work Queue", "Available", "Checked Out", "Failed",
        "Workers Running", "Last Execution Time for the Writer");
    for (int i = 0; i < queues.length; i++) {
      WorkQueueDisplayInfo queue = queues[i];
      queuePrinter.addCells(Integer.toString(i),
          new LinkPrinter(fileNameForQueueWithIndex(i), queue.getWorkQueueInfo().getQueueName()),
          queue.getAvailableCount(), queue.getCheckedOutCount(),
          queue.getFailedCount(), queue.getWorkersRunning(),
          printDate(queue.getWriterLastExecutionTime()));
    }
    page.addChild(queuePrinter);
  }

  private String fileNameForQueueWithIndex(int index) {
    // For example, index 2 gives "queue-2.html"; the index table and print() both rely on this to
    // agree.
    return "queue-" + index + ".html";
  }

  private void printWorkItemByWriterTable(HTMLPagePrinter page,
      WorkQueueDisplayInfo queue) throws IOException {
    TablePrinter writerTable = new TablePrinter("Writer");
    writerTable.addColumn("Process ID", "Item Creation Time", "Max Worker Time",
      "Number of Items", "Execution Time", "Available", "Checked Out",
      "Succeeded", "Failed");

    WorkItemDisplayInfo items[] = _page.getWorkItemByWriterForQueue(queue);
    for (int i = 0; i < items.length; i++) {
      WorkItemDisplayInfo item = items[i];
      writerTable.addCells(
          Integer.toString(i),
          item.getProcessId(),
          printDate(item.getCreationTime()),
          printDate(item.getMaxWorkerEndTime()),
          item.getNumberOfItems(),
          item.getExecutionTime().getDisplayString(),
          item.getAvailableCount(),
          item.getCheckedOutCount(),
          item.getSucceededCount(),
          item.getFailedCount());
    }

    page.addChild(writerTable);
  }

  private void printWorkerByQueueTable(HTMLPagePrinter page,
      WorkQueueWorkerDisplayInfo workers[]) throws IOException {
    TablePrinter table = new TablePrinter("Worker(s) Summary by Thread").usingWidth(100);

    table.addColumn("", "Hostname", "ID", "Processed Items",
        "Up for", "Active Execution Time (sec)",
        "Throughput (items/minute of execution)",
        "Active", "Start Time", "End Time", "Last Wake Up Time");

    // TreeMap keeps hosts sorted by name, so the per-host table lists hosts alphabetically.
    Map<String, HostSummary> hosts = new TreeMap<String, HostSummary>();

    for (int i = 0; i < workers.length; i++) {
      WorkQueueWorkerDisplayInfo info = workers[i];
      // Total of finished batch times in seconds; this runs a database query per worker, and
      // printWorkerStatisticsTable queries again for the same worker.
      double execTime = getWorkerTotalElapseTime(workers[i]);
      Duration upTime = info.getUpTime();
      Integer itemsCount = info.getProcessedItemsCount();

      String hostName = info.getHostName();
      // Workers without a host name still get a row in this table but add nothing to any host
      // summary.
      if (hostName != null) {
        HostSummary hs = hosts.get(hostName);
        if (hs == null) {
          hs = new HostSummary();
          hosts.put(hostName, hs);
        }

        // A summary is created only together with its first thread, so every host entry built here
        // has threads of at least one.
        hs.threads ++;
        if (upTime != null) {
          // Uptime is accumulated in whole seconds; maxUptime keeps the longest single thread on
          // the host.
          long uts = upTime.getTotalSeconds();
          //cumulative uptime
          hs.uptime += uts;
          //max total uptime
          if (hs.maxUptime < uts) {
            hs.maxUptime = uts;
          }
        }

        if (itemsCount != null) {
          hs.itemsCount += itemsCount;
          if (hs.maxItemsCount == null || hs.maxItemsCount < itemsCount) {
            hs.maxItemsCount = itemsCount;
          }
        }

        hs.execTime += execTime;
        if (hs.maxExecTime < execTime) {
          hs.maxExecTime = execTime;
        }
      }

      // The first cell links to the anchor that printWorkerRunTable(page, i, worker) emits for the
      // same index.
      table.addCells(Integer.toString(i),
        new LinkPrinter("#" + anchorForWorkerRun(i), "Details"),
        hostName,
        info.getInstanceId(),
        itemsCount,
        upTime == null ? "" : upTime.getDisplayString(),
        _nf.format(execTime),
        getThroughputPerMinute(itemsCount, execTime),
        info.isActiveStatus(),
        printDate(info.getInstrumentedWorker().getStartTime()),
        printDate(info.getInstrumentedWorker().getEndTime()),
        printDate(info.getLastAwakened()));
    }

    page.addChild(table);

    printWorkerByHostTable(page, hosts);
  }

  private void printWorkerByHostTable(HTMLPagePrinter page, Map<String, HostSummary> hosts)
          throws IOException {
    TablePrinter table = new TablePrinter("Worker(s) Summary by Host").usingWidth(100);

    table.addColumn("Hostname",
        "Maximum items processed per thread",
        "Cumulative Processed Items",
        "Average items processed per thread",
        "Maximum Uptime",
        "Cumulative Uptime",
        "Average Uptime",
        "Maximum Active Execution Time (sec)",
        "Cumulative Active Execution Time (sec)",
        "Average Active Execution Time (sec)",
        "Average Throughput per Thread (items/minute of execution)",
        "Average Throughput for Host (items/minute of execution)");

    Integer totalItemsCount = 0;
    double totalExecTime = 0;
    long totalUptime = 0;

    Integer totalMaxItemsCount = 0;
    double totalMaxExecTime = 0;
    long totalMaxUptime = 0;

    int i = 0;
    for (Map.Entry<String, HostSummary> entry : hosts.entrySet()) {
      String hostName = entry.getKey();
      HostSummary host = entry.getValue();

      // Entries built by printWorkerByQueueTable always have one or more threads, so this
      // replacement only takes effect for a map filled elsewhere.
      int numThreads = host.threads;
      if (numThreads == 0)
        numThreads = -1;

      double execTime = host.execTime;
      long upTime = host.uptime;
      Integer itemsCount = host.itemsCount;

      double maxExecTime = host.maxExecTime;
      long maxUpTime = host.maxUptime;
      Integer maxItemsCount = host.maxItemsCount;

      // The running totals feed the final TOTAL row. Items and uptime are added as integers, while
      // execution time stays a double in seconds.
      totalUptime += upTime;
      totalExecTime += execTime;
      totalItemsCount += itemsCount;

      totalMaxUptime += maxUpTime;
      totalMaxExecTime += maxExecTime;
      totalMaxItemsCount += maxItemsCount;

      // Averages use integer division for items and uptime, so 7 items over 2 threads shows 3. For
      // throughput with 120 items, 240 s and 2 threads, the host column gives 120/4 min = 30.0.
      // The per-thread column uses 120 s and gives 60.0.
      table.addCells(
              Integer.toString(i),
              hostName,
              maxItemsCount,
              itemsCount,
              itemsCount / numThreads,
              Duration.getDisplayString(maxUpTime),
              Duration.getDisplayString(upTime),
              Duration.getDisplayString(upTime / numThreads),
              _nf.format(maxExecTime),
              _nf.format(execTime),
              _nf.format(execTime / numThreads),
              getThroughputPerMinute(itemsCount, execTime),
              getThroughputPerMinute(itemsCount, execTime / numThreads));
      i++;
    }

    // The total row fills only the cumulative columns and the overall throughput; maximum and
    // average columns are left blank.
    table.addCells(Integer.toString(i),
        "TOTAL / ALL HOSTS", "", totalItemsCount, "", "",
        Duration.getDisplayString(totalUptime),
        "", "", _nf.format(totalExecTime), "",
        getThroughputPerMinute(totalItemsCount, totalExecTime), "");

    page.addChild(table);
  }


  private String anchorForWorkerRun(int index) {
    return "run_for_" + index;
  }

  private void printWorkerRunTable(HTMLPagePrinter page, int index,
      WorkQueueWorkerDisplayInfo worker) throws IOException {
    // The heading text shows the worker's host, its start time as Date.toString() and its instance
    // ID.
    String linkContent = "Worker " +worker.getHostName() + " [" + worker.getInstrumentedWorker().getStartTime() + ", " + worker.getInstanceId() + "]";

    // asName() makes this an anchor target rather than a link, matching the "#run_for_i" links in
    // the summary tables.
    LinkPrinter link = new LinkPrinter(anchorForWorkerRun(index), linkContent).asName()
        .withTag("h2");
    page.addChild(link);

    printWorkerRunTable(page, worker);
  }

  private void printWorkerRunTable(HTMLPagePrinter page,
      WorkQueueWorkerDisplayInfo worker) {
    WorkerRunDisplayInfo[] workerRuns = _page.getWorkerRunInfoArray(worker);

    // The title counts the runs returned by the page model, for example "Recent 5 batches".
    String tableName = "Recent " + workerRuns.length + " batches";
    TablePrinter workerTable = new TablePrinter(tableName);
    workerTable.withoutHeader();

    workerTable.addColumn(
       "Writer ID",
       "Start",
       "End",
       "Duration (secs)",
       "Throughput (items/minute)",
       "Success",
       "Processed",
       "Exception",
       "Orphans Reclaimed",
       "Orphans Failed Count"
    );

    // The h3 heading is added only when there are runs. With no runs, the worker's active flag
    // chooses between a "not yet" and a "never" message.
    if (workerRuns.length > 0) {
      page.addChild(
          new HTMLContentPrinter(tableName).withTag("h3")
      );

      for (int i = 0; i < workerRuns.length; i++) {
        WorkerRunDisplayInfo workerRun = workerRuns[i];

        // An unfinished run counts as one second for throughput, while its duration cell is left
        // blank.
        long uptime = workerRun.getEndTime() == null ? 1 :
                        new Duration(workerRun.getStartTime(), workerRun.getEndTime()).getTotalSeconds();

        workerTable.addCells(
          Integer.toString(i),
          workerRun.getWriterID() == null ? "" : workerRun.getWriterID().getValue(),
          printDate(workerRun.getStartTime()),
          printDate(workerRun.getEndTime()),
          workerRun.getEndTime() == null ? "": new Duration(workerRun.getStartTime(), workerRun.getEndTime()).getTotalSeconds(),
          getThroughputPerMinute(workerRun.getProcessedCount(), uptime),
          workerRun.wasSuccess(),
          workerRun.getProcessedCount(),
          workerRun.getExceptionCount(),
          workerRun.getOrphansReclaimedCount(),
          workerRun.getOrphansFailedCount());
      }

      page.addChild(workerTable);
    } else if (worker.isActiveStatus()) {
      page.addChild(
          new HTMLContentPrinter(
              "This worker has not yet executed any work."
              ).withTag("p"));
    } else {
      page.addChild(
          new HTMLContentPrinter(
              "This worker never executed any work.").withTag("p"));
    }
  }

  private void printWorkerStatisticsTable(HTMLPagePrinter page,
      WorkQueueWorkerDisplayInfo workers[]) {
    boolean atLeastOne = false;
    String tableName = "Statistics for run: "
        + "Time taken per batch (Seconds), by Worker";
    TablePrinter workerTable = new TablePrinter(tableName);
    workerTable.withoutHeader();
    workerTable.addColumn("", "Hostname", "ID",
        "Mean", "25%", "50%", "75%", "90%", "99%");
    for (int i = 0; i < workers.length; i++) {
      WorkQueueWorkerDisplayInfo worker = workers[i];
      // Elapsed times are in milliseconds; workers with no finished tasks get no row.
      List<Long> elapsedTimes = getWorkerElapsedTimes(worker);
      if (elapsedTimes.size() > 0) {
        double[] durations = new double[elapsedTimes.size()];
        int count = 0;
        for (Long elapsedTime : elapsedTimes) {
          durations[count++] = elapsedTime.longValue();
        }
        workerTable.addCells(Integer.toString(i),
            new LinkPrinter("#" + anchorForWorkerRun(i), "Details"),
            worker.getHostName(),
            worker.getInstanceId(),
            _nf.format(StatUtils.mean(durations) / 1000),
            _nf.format(StatUtils.percentile(durations, 25) / 1000),
            _nf.format(StatUtils.percentile(durations, 50) / 1000),
            _nf.format(StatUtils.percentile(durations, 75) / 1000),
            _nf.format(StatUtils.percentile(durations, 90) / 1000),
            _nf.format(StatUtils.percentile(durations, 99) / 1000));
        atLeastOne = true;
      }
    }
    // The heading and table are added only when at least one worker had finished tasks, so the
    // section is absent otherwise.
    if (atLeastOne) {
      page.addChild(new HTMLContentPrinter("Statistics for run: "
          + "Time taken per batch (Seconds), by Worker").withTag("h3"));
      page.addChild(workerTable);
    }
  }

  private double getWorkerTotalElapseTime(WorkQueueWorkerDisplayInfo worker) {
    List<Long> elapsedTimes = getWorkerElapsedTimes(worker);
    if (elapsedTimes == null || elapsedTimes.size() < 1) {
      return 0.0;
    }

    long duration = 0;
    for (Long elapsedTime : elapsedTimes) {
      duration += elapsedTime;
    }
    // Milliseconds are summed as a long and converted to seconds, so runs of 1500 ms and 2500 ms
    // give 4.0.
    return duration / 1000.0;
  }

  private List<Long> getWorkerElapsedTimes(WorkQueueWorkerDisplayInfo worker) {
    List<Long> elapsedTimes = new ArrayList<Long>();

    Query<InstrumentedWorkerTask> query =
        new QueryImpl<InstrumentedWorkerTask>(InstrumentedWorkerTask.TYPE.get());
    // Restricts the query to task rows belonging to this worker's instrumented worker record.
    query.getPrimaryTableObject().getRestriction().compareEquals(
        InstrumentedWorkerTask.INSTRUMENTEDWORKER_PROP.get(),
        worker.getInstrumentedWorker(), false);
    IQueryResult<InstrumentedWorkerTask, QueryRow> result =
        query.select(
            new QueryColumnBeanPath(InstrumentedWorkerTask.STARTTIME_PROP.get()),
            new QueryColumnBeanPath(InstrumentedWorkerTask.ENDTIME_PROP.get()));
    // Column 0 is the start time and column 1 the end time, in the order passed to select(). Rows
    // without an end time are unfinished tasks and are skipped.
    for (QueryRow queryRow : result) {
      Date endTime = (Date) queryRow.getColumn(1);
      if (endTime != null) {
        elapsedTimes.add(endTime.getTime() - ((Date) queryRow.getColumn(0)).getTime());
      }
    }
    return elapsedTimes;
  }

  private String printDate(Date date) {
    if (date == null) {
      return "";
    }
    // Fields come from the default time zone. MONTH is zero-based in Calendar, hence the +1, and
    // every field except the year is padded, giving year/MM/dd HH:mm:ss.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);
    return year + "/" + printAs2Digits(month) + "/" + printAs2Digits(day) + " "
        + printAs2Digits(hour) + ":" + printAs2Digits(minute) + ":"
        + printAs2Digits(second);
  }

  private Serializable printAs2Digits(int idigit) {
    // Returns either a padded String or the boxed int; both become text in the concatenation, so 7
    // gives "07" and 12 gives "12".
    return idigit < 10 ? "0" + idigit : idigit;
  }

  /**
   * Calculate the Throughput (items/min) 
   * 
   * @param count number of items processed by the work queue
   * @param duration time in seconds spent processing the items
   * @return a string showing the throughput for the given parameters, up to 1 decimal digit
   */
  String getThroughputPerMinute(Integer count, double duration) {
    // A null count or a non-positive duration gives an empty cell. A zero or negative count gives
    // "0". Durations below one second are raised to one, so 2 items in 0.5 s gives 2/(1/60) =
    // 120.0. For 30 items in 90 s it gives 30/1.5 = 20.0.
    if (count != null && duration > 0) {
      if (count < 1) {
        return "0";
      }
      // count at least one second
      duration = (duration > 1) ? duration : 1;
      double min = duration / 60;
      double tp = count / min;
      return _nf.format(tp);
      
    } else {
      return "";
    }
  }

  public void printHistory(final WorkQueueDisplayInfo queue) {
      try {
    String name = queue.getWorkQueueInfo().getQueueName();        
    BatchProcessType bpt = queue.getBatchProcess().getType();
    // The CSV takes its file name from the batch process type code, the same code used for the
    // page name.
    final HTMLPagePrinter page = new HTMLPagePrinter("Work Queue: " + name, bpt.getCode() + ".html", _directory);        
        // The directory opens the file and passes its Writer to this callback, which streams the
        // whole history into it.
        _directory.file(bpt.getCode() + ".csv").write(new GwOutputProcessor() {
            @Override
            public void write(Writer writer) throws IOException {
                printHistoryInternal(queue, writer, page);
            }
        });
      } catch (Exception e) {
	  // Any failure, including I/O from the write, is printed and then rethrown as a user-facing
	  // error that keeps the cause.
	  e.printStackTrace();
	  throw new UserDisplayableException("An error occurred writing the history zip file.", e);
      }
  }
    
    void printHistoryInternal(WorkQueueDisplayInfo queue, Writer csvWriter, HTMLPagePrinter html) throws IOException {
        // The configured maximum caps how many of the latest writer runs are exported.
        int max = PLConfigParameters.WorkQueueHistoryMaxDownload.getValue().intValue();
        ProcessHistory[] writerRuns = ProcessHistory.Finder.findLatestRuns(queue.getQueueType(), max);

        // The header defines nine columns, and each loop pass below adds exactly nine values
        // followed by a new line.
        CSVBuilder csv = new CSVBuilder(csvWriter);        
        csv.addEscaped("Process ID");
        csv.addEscaped("Writer Duration in Seconds");
        csv.addEscaped("Total Duration in Seconds");
        csv.addEscaped("Throughput/minute");
        csv.addEscaped("Workitems successfully completed by workers");
        csv.addEscaped("Failures by workers");
        csv.addEscaped("Writer Start Time");
        csv.addEscaped("Writer End Time");
        csv.addEscaped("Last Worker End Time");        
        csv.newLine();
        
        for (ProcessHistory run : writerRuns) {
            // The completed and failed counts and the last worker end time are looked up for each
            // run by its ID.
            WriterCounts counts = ProcessHistory.Finder.getCompletedCountsAndEndTime(run.getID());
            Date workerEndTime = counts.getEndTime();
            long writerDuration = new Duration(run.getStartDate(), run.getCompleteDate()).getTotalSeconds();
            // Total duration spans from the writer start to the last worker end, while the writer
            // duration stops at the writer's own completion.
            long duration = new Duration(run.getStartDate(), workerEndTime).getTotalSeconds();
            
            csv.add(run.getID());
            csv.add(writerDuration);
            csv.add(duration);
            if (counts.getCompleted() != null && counts.getCompleted() > 0) {
                // The duration's absolute value is used and raised to at least one second. For
                // example, 600 completed items over 300 s gives 600/5 min = 120.0.
                double sec = Math.abs(duration);
                if (sec < 1) sec = 1;
                double min = sec / 60;
                csv.addEscaped(_nf.format(counts.getCompleted() / min));
            } else csv.add("\"N/A\"");                  
            csv.add(counts.getCompleted() == null ? "\"N/A\"" : counts.getCompleted());
            csv.add(counts.getFailed() == null ? "\"N/A\"" : counts.getFailed());
            csv.addEscaped(_df.format(run.getStartDate()));
            csv.addEscaped(_df.format(run.getCompleteDate()));
            if (workerEndTime != null) csv.addEscaped(_df.format(workerEndTime));
            else csv.add("\"N/A\"");
            csv.newLine();
        }
    }
  
  
  /**
   * Per-host totals and per-thread maximums collected by printWorkerByQueueTable and read by
   * printWorkerByHostTable. Uptime is in seconds, execution time is in seconds as a double, and
   * item counts are numbers of items.
   */
  private class HostSummary {

    int threads = 0;
    Integer maxItemsCount = 0;
    double maxExecTime = 0;
    long maxUptime = 0;
    Integer itemsCount = 0;
    double execTime = 0;
    long uptime = 0;
  }
}

/*
 * Writes a set of HTML report pages about work queues into one directory, plus a per-queue CSV of
 * writer-run history on request. print first writes an index table of queues, which links to a
 * queue-runs page and to one page per queue named after the queue type code. It then writes each
 * queue page: current problem items, writer runs with a totals row, executors with a per-host
 * summary, batch-time percentiles, an hourly item distribution, and each executor's recent
 * batches. Data comes from the WorkQueueInfoPage passed in, from WorkQueueRunDisplayInfo, and from
 * direct queries of InstrumentedWorkerTask rows. The constructor limits cap how many writer runs,
 * executors, batches and hours are requested from the page.
 */
package gw.api.web.tools;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
import com.elnovio.pl.system.batchprocessing.WriterCounts;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.report.CellPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;
import com.ibm.icu.text.NumberFormat;

import entity.InstrumentedWorkerTask;
import entity.KeyableBean;
import entity.ProcessHistory;
import entity.WorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.tools.PagePrinter;
import gw.api.util.DateUtil;
import gw.pl.persistence.core.Key;
import gw.pl.util.GwOutputProcessor;
import gw.pl.util.csv.CSVBuilder;
import gw.processes.WorkQueueInstrumentation;
import gw.processes.WorkQueueInstrumentationFieldType;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;

import org.apache.commons.math.stat.StatUtils;
import org.json.JSONException;

import typekey.BatchProcessType;

/**
 * Instances hold only configuration and formatters in final fields, and every call of print or
 * printHistory runs its queries again.
 */
public class WorkQueueInfoPagePrinter implements PagePrinter {
    /**
     * Serves both as the file name of the runs page and as the link target on the index page, so
     * the two stay in step.
     */
    static final String QUEUE_RUNS_HTML = "__queueRuns.html";
    private final WorkQueueInfoPage _page;
    private final TDirectory _directory;
    /**
     * Set up in the constructor to print exactly one fraction digit and at least one integer
     * digit, so 80.0 prints as "80.0" and 0.5 as "0.5". formatValue uses it for every Float or
     * Double.
     */
    private final NumberFormat _nf;
    /**
     * Used only for the date columns of the CSV history; HTML pages format dates through
     * formatDate instead.
     */
    private final DateFormat _df;
    /**
     * Passed to the page's query methods as upper bounds. _maxHoursInItemDistribution also appears
     * in the distribution table title, and _maxExecutors decides when the truncation note is
     * shown.
     */
    private final int _maxWriterRuns;
    private final int _maxExecutors;
    private final int _maxBatches;
    private final int _maxHoursInItemDistribution;

    public WorkQueueInfoPagePrinter(TDirectory directory, WorkQueueInfoPage page) {
        // Defaults: 25 writer runs, 25 executors and 25 batches per executor, with 24 hours of
        // item distribution.
        this(directory, page, 25, 25, 25, 24);
    }

    public WorkQueueInfoPagePrinter(TDirectory directory, WorkQueueInfoPage page, int maxWriterRuns, int maxExecutors, int maxBatches, int maxHoursInItemDistribution) {
        _directory = directory;
        _page = page;
        _nf = NumberFormatUtil.getNumberFormat().getJavaNumberFormat();
        _nf.setMinimumIntegerDigits(1);
        _nf.setMinimumFractionDigits(1);
        _nf.setMaximumFractionDigits(1);
        _df = DateFormat.getInstance();
        _maxWriterRuns = maxWriterRuns;
        _maxExecutors = maxExecutors;
        _maxBatches = maxBatches;
        _maxHoursInItemDistribution = maxHoursInItemDistribution;
    }

    /**
     * The index and runs pages are written before the per-queue pages, and all links between them
     * are built from fileNameForQueue and QUEUE_RUNS_HTML, so file names and hrefs match.
     */
    public void print() throws IOException {
        final WorkQueueDisplayInfo[] queues = _page.getWorkQueueList();
        printIndexFile(queues);
        printWorkQueueRunsFile();
        for (WorkQueueDisplayInfo queue : queues) {
            printQueueReport(queue);
        }
    }

    /**
     * Writes one CSV for a single queue, covering writer runs between startTime and endTime, into
     * a file named by the batch process type code plus ".csv".
     */
    public void printHistory(final WorkQueueDisplayInfo queue, final Date startTime, final Date endTime) {
        try {
            BatchProcessType bpt = queue.getBatchProcess().getType();
            // GwOutputProcessor receives the Writer for the file, and printHistoryInternal fills
            // it, so the file handling stays in TDirectory.
            _directory.file(bpt.getCode() + ".csv").write(new GwOutputProcessor() {
                public void write(Writer writer) throws IOException {
                    printHistoryInternal(queue, writer, startTime, endTime);
                }
            });
        } catch (Exception e) {
            // Any failure, including IOException from the writer, is printed and rethrown as a
            // UserDisplayableException with a fixed message and the original cause.
            e.printStackTrace();
            throw new UserDisplayableException("An error occurred writing the history zip file.",
                    e);
        }
    }

    private void printIndexFile(final WorkQueueDisplayInfo[] queues) throws IOException {
        // The index page is the fixed file "index.html". It holds the queue table and, after it, a
        // link to the runs page.
        HTMLPagePrinter page = new HTMLPagePrinter("Work Queues", "index.html", _directory);
        printWorkQueueTable(page, queues);
        page.addChild(new LinkPrinter(QUEUE_RUNS_HTML, "Work Queue Runs"));
        page.print();
    }

    private void printWorkQueueRunsFile() throws IOException {
        final HTMLPagePrinter page = new HTMLPagePrinter("Queue Runs", QUEUE_RUNS_HTML, _directory);
        final TablePrinter queueRunPrinter = new TablePrinter("Queue Runs (last 7 days, up to 1000 runs)");
        queueRunPrinter.alwaysDoHeaders();

        queueRunPrinter.addColumn("Work Queue", "Start", "End", "Total Time",
                "Writer Time", "Generated Items", "Processed Items", "CDCs",
                "Exceptions", "Failed Items", "Is completed", "% Time in WQ code", "Accurate statistics [1]");

        // Covers runs since seven days before the current date. The row limit in the table title
        // is not enforced here.
        final List<WorkQueueRunDisplayInfo> infos = WorkQueueRunDisplayInfo.since(DateUtil.addDays(DateUtil.currentDate(), -7));
        // Row index passed to addCells; each run gets its own consecutive row.
        int row = 0;
        for (WorkQueueRunDisplayInfo info : infos) {
            // The first cell links to the queue's own page, using the same code-based file name
            // that printQueueReport writes.
            queueRunPrinter.addCells(row,
                    new LinkPrinter(fileNameForQueue(info.getWorkQueueType()), info.getWorkQueueType().getCode()),
                    formatDate(info.getWriterStartedTime()),
                    formatDate(info.getWorkItemsFinishedTime()),
                    printElapsed(info.getWriterStartedTime(), info.getWorkItemsFinishedTime()),
                    printElapsed(info.getWriterStartedTime(), info.getWriterFinishedTime()),
                    info.getWorkItemCount(),
                    info.getProcessedWorkItemCount(),
                    info.getCdcWorkItemCount(),
                    info.getExceptionWorkItemCount(),
                    info.getFailedWorkItemCount(),
                    info.isCompleted() ? "Yes" : "No",
                    new FormattedDouble(info.getWorkQueueOverheadPercentage(), "%4.2f%%"),
                    info.isAccurate() ? "Yes" : "No");
            row++;
        }

        page.addChild(queueRunPrinter);
        // Explains the "[1]" marker in the last column header.
        page.addChild(new HTMLContentPrinter("[1] Statistics might be not accurate if a single worker task processed work items from different runs or this run is not complete.").withTag("i"));
        page.print();
    }

    private void printQueueReport(final WorkQueueDisplayInfo queue) throws IOException {
        String title = queue.getQueueType().getDisplayName();
        // The file name must equal the links written by the index and runs pages, so both go
        // through fileNameForQueue.
        HTMLPagePrinter page = new HTMLPagePrinter(title, fileNameForQueue(queue.getQueueType()), _directory);
        page.addChild(new HTMLContentPrinter(title).withTag("h1"));
        printWorkItem(page, queue);
        printWorkItemByWriterTable(page, queue);
        // Executors are fetched once and reused by the executor table, the statistics table and
        // the batch sections. The array position of each executor is the index behind the anchors
        // and "Details" links.
        WorkQueueExecutorDisplayInfo[] executors = _page.getWorkQueueExecutorInfoArray(queue, _maxExecutors);
        printExecutors(page, executors);
        printExecutorStatisticsTable(page, executors);
        printWorkItemDistribution(page, queue);

        // Passing the array index i makes each batch heading's anchor match the "#workers_for_i"
        // links built in printExecutors and the statistics table.
        for (int i = 0; i < executors.length; i++) {
            WorkQueueExecutorDisplayInfo executor = executors[i];
            printBatches(page, i, executor, queue.getWorkQueueInfo());
        }
        page.print();
    }

    private void printWorkItemDistribution(HTMLPagePrinter page, WorkQueueDisplayInfo queue) throws IOException {
        // Distribution entries are requested relative to getCurrentTime and limited to
        // _maxHoursInItemDistribution hours back.
        WorkQueueItemDistribution[] itemDistribution = _page.getItemDistribution(queue, getCurrentTime(), _maxHoursInItemDistribution);
        List<ItemDistributionRecord> records = new ArrayList<ItemDistributionRecord>();
        // The hourly section comes first, then the per-host totals. The totals section starts with
        // its "ALL HOSTS / ALL HOURS" grand-total row.
        records.addAll(groupByHour(itemDistribution));
        records.addAll(totalByExecutor(itemDistribution));
        TablePrinter itemTable = new TablePrinter("Item Distribution by hour (last " + _maxHoursInItemDistribution + " hours)");
        itemTable.addColumn("Hour",
                "Executor",
                "Skipped Items", "Processed Items", "Processed after Error", "Processed after CDC", "Exceptions", "CDCs", "Orphans Reclaimed", "Failed");
        WorkItemProcessingSummary total = new WorkItemProcessingSummary();
        int counter = 0;
        for (ItemDistributionRecord record : records) {
            total.append(record.summary);
            // counter is the row index, and it keeps counting across both sections so rows never
            // share an index.
            itemTable.addCells(counter++, record.hourName,
                    record.hostName,
                    record.summary.getSkipped(),
                    record.summary.getProcessed(),
                    record.summary.getProcessedAfterError(),
                    record.summary.getProcessedAfterCdc(),
                    record.summary.getExceptions(),
                    record.summary.getCdcs(),
                    record.summary.getOrphansReclaimed(),
                    record.summary.getFailed()
            );
        }
        page.addChild(itemTable);
    }

    /**
     * Protected, so a subclass can supply a different clock for the distribution window.
     */
    protected Date getCurrentTime() {
        return PLDependencies.getSystemClock().getDateTime();
    }

    /**
     * Builds one aggregate row per distinct start hour, followed by the hour's per-host rows.
     * Example: entries (H, a) and (H, b) give an "ALL HOSTS" row labelled "formatDate(H) ...
     * formatDate(H + 1h)" that sums both, then rows "a" and "b" with an empty hour label.
     */
    private List<ItemDistributionRecord> groupByHour(WorkQueueItemDistribution[] itemDistributions) {
        // LinkedListMultimap keeps keys in first-insertion order and values in insertion order, so
        // hours and hosts appear in the order the page returned them.
        LinkedListMultimap<Date, WorkQueueItemDistribution> distributionsByHour = LinkedListMultimap.create();
        for (WorkQueueItemDistribution item : itemDistributions) {
            distributionsByHour.put(item.getStartHour(), item);
        }
        List<ItemDistributionRecord> result = new ArrayList<ItemDistributionRecord>();
        for (Date startHour : distributionsByHour.keySet()) {
            List<WorkQueueItemDistribution> distributionsForHour = distributionsByHour.get(startHour);
            WorkItemProcessingSummary hourSummary = new WorkItemProcessingSummary();
            for (WorkQueueItemDistribution distribution : distributionsForHour) {
                hourSummary.append(distribution.getSummary());
            }
            // The sum row is added before the host rows, so each hour's block starts with its
            // total.
            result.add(new ItemDistributionRecord(hourSummary,
                    "ALL HOSTS",
                    formatDate(startHour) + " ... " + formatDate(DateUtil.addHours(startHour, 1))));
            for (WorkQueueItemDistribution distribution : distributionsForHour) {
                result.add(new ItemDistributionRecord(distribution.getSummary(), distribution.getHost(), ""));
            }
        }
        return result;
    }

    /**
     * Sums each host's entries over all hours into one row per host, in first-seen host order. The
     * grand total of all hosts is built at the same time.
     */
    private List<ItemDistributionRecord> totalByExecutor(WorkQueueItemDistribution[] itemDistributions) {
        LinkedListMultimap<String, WorkQueueItemDistribution> distributionsByExecutor = LinkedListMultimap.create();
        for (WorkQueueItemDistribution item : itemDistributions) {
            distributionsByExecutor.put(item.getHost(), item);
        }
        List<ItemDistributionRecord> result = new ArrayList<ItemDistributionRecord>();
        WorkItemProcessingSummary totalSummary = new WorkItemProcessingSummary();
        for (String executor : distributionsByExecutor.keySet()) {
            // Despite its name, this list holds every entry for one host across all hours.
            List<WorkQueueItemDistribution> distributionsForHour = distributionsByExecutor.get(executor);
            WorkItemProcessingSummary hostSummary = new WorkItemProcessingSummary();
            for (WorkQueueItemDistribution distribution : distributionsForHour) {
                hostSummary.append(distribution.getSummary());
            }
            // Host sums feed the grand total, so the grand total equals the sum of the rows
            // returned after it.
            totalSummary.append(hostSummary);
            result.add(new ItemDistributionRecord(hostSummary, executor, ""));
        }
        // The grand total is known only after the loop. It is inserted at index 0 so it heads the
        // section even though it is computed last.
        result.add(0, new ItemDistributionRecord(totalSummary, "ALL HOSTS", "ALL HOURS"));
        return result;
    }

    private void printWorkItem(HTMLPagePrinter page, WorkQueueDisplayInfo queue) throws IOException {
        // The page's work-item query is narrowed with the AllProblems filter before iteration.
        IQueryBeanResult qp = _page.getWorkItems(queue);
        WorkQueueInfoPage.AllProblems filter = new WorkQueueInfoPage.AllProblems();
        qp.addFilter(filter);
        Iterator iterator = qp.iterator();
        final TablePrinter itemTable = new TablePrinter("Current problem items");
        itemTable.addColumn("WorkItem Id", "Created", "Updated", "Status", "Server", "Writer", "Attempts", "Error");
        while(iterator.hasNext()) {
            WorkItem wi = (WorkItem) iterator.next();
            // Each item is also checked in memory against the same filter, and null rows from the
            // iterator are skipped.
            if(wi != null && filter.applyFilter(wi)) {
                final Long historyID = wi.getProcessHistoryID();
                final Key key = ((KeyableBean)wi).getID();
                // An item without a key is keyed as Long.MAX_VALUE, so it still gets a row.
                final Long id = key == null ? Long.MAX_VALUE : key.getValue();
                // The ID serves both as the row key and as the first cell, so each work item has
                // its own row keyed by its ID.
                itemTable.addCells(id, id,
                        formatDate(wi.getCreationTime()),
                        formatDate(wi.getLastUpdateTime()),
                        wi.getStatus(),
                        wi.getCheckedOutBy(),
                        historyID == null ? "null" : Long.toString(historyID),
                        wi.getAttempts(),
                        wi.getException());
            }
        }
        page.addChild(itemTable);
    }

    private void printWorkQueueTable(HTMLPagePrinter page, WorkQueueDisplayInfo[] queues) throws IOException {
        final TablePrinter queuePrinter = new TablePrinter("Queue");
        queuePrinter.addColumn("Work Queue",
                "Available",
                "Checked Out",
                "Failed",
                "Executors Running",
                "Last Execution Time for the Writer");

        for (int i = 0; i < queues.length; i++) {
            WorkQueueDisplayInfo queue = queues[i];
            // The link text is the queue name from WorkQueueInfo, while the target comes from the
            // type code.
            queuePrinter.addCells(i, new LinkPrinter(fileNameForQueue(queue.getQueueType()), queue.getWorkQueueInfo().getQueueName()),
                    queue.getAvailableCount(),
                    queue.getCheckedOutCount(),
                    queue.getFailedCount(),
                    queue.getExecutorsRunning(),
                    formatDate(queue.getWriterLastExecutionTime()));
        }
        page.addChild(queuePrinter);
    }

    private String fileNameForQueue(final BatchProcessType queueType) {
        // Example: a queue type with code "abc" maps to "abc.html". The same rule names the page
        // and every link to it.
        return queueType.getCode() + ".html";
    }

    private void printWorkItemByWriterTable(HTMLPagePrinter page, WorkQueueDisplayInfo queue) throws IOException {
        final TablePrinter writerTable = new TablePrinter("Writer");
        writerTable.addColumn("Process ID",
                "Server",
                "Item Creation Time",
                "Max Worker Time",
                "Number of Items",
                "Execution Time",
                "Available",
                "Checked Out",
                "Succeeded",
                "Failed",
                "Failure Reason");
        // Returns at most _maxWriterRuns writer runs for the queue.
        WorkItemDisplayInfo[] items = _page.getWorkItemByWriterForQueue(queue, _maxWriterRuns);
        // Accumulates the counts and execution seconds of every listed run for the totals row.
        final WriterSummary summary = new WriterSummary();
        for (int i = 0; i < items.length; i++) {
            WorkItemDisplayInfo item = items[i];
            summary.addWriter(item);
            writerTable.addCells(i, item.getProcessId(),
                    item.getServerId(),
                    formatDate(item.getCreationTime()),
                    formatDate(item.getMaxWorkerEndTime()),
                    item.getNumberOfItems(),
                    item.getExecutionTime().getDisplayString(),
                    item.getAvailableCount(),
                    item.getCheckedOutCount(),
                    item.getSucceededCount(),
                    item.getFailedCount(),
                    item.getFailureReason());
        }
        if (items.length > 0) {
            // The totals row uses index items.length, after all run rows. Its label spans the
            // first four columns: ID, server and the two time columns. The failure-reason column
            // gets no cell.
            writerTable.addCells(items.length, new CellPrinter("TOTAL / ALL WRITERS").withColSpan(4),
                    summary.numberOfItems,
                    Duration.getDisplayString(summary.executionTimeInSeconds),
                    summary.availableItems,
                    summary.checkedOutItems,
                    summary.succeededItems,
                    summary.failedItems);
        }
        page.addChild(writerTable);
        // The note is driven by the page's own maximum array size rather than _maxWriterRuns.
        if (items.length >= _page.getMaxSizeOfWriterRunsArray()) {
            page.addChild(new HTMLContentPrinter("Only last " + items.length + " records are shown.").withTag("i"));
        }
    }

    private void printExecutors(HTMLPagePrinter page, WorkQueueExecutorDisplayInfo[] executors) throws IOException {
        final TablePrinter table = new TablePrinter("Executor(s)").usingWidth(100);
        table.addColumn("",
                "Hostname",
                "Max. number of active workers",
                "Items Checked out",
                "Processed Items",
                "Processed after Error",
                "Processed after CDC",
                "Items skipped",
                "Exceptions",
                "CDCs",
                "Orphans Reclaimed",
                "Failed",
                "Up for",
                "Active Execution Time (sec)",
                "Throughput (items/minute of execution)",
                "Status",
                "Start Time",
                "Stop Initiated Time",
                "End Time");
        // TreeMap orders the per-host summary rows by host name.
        final Map<String, HostSummary> hosts = new TreeMap<String, HostSummary>();
        // Cleared by any inactive executor. It selects the wording of the truncation note at the
        // end.
        boolean allExecutorsAreActive = true;
        for (int i = 0; i < executors.length; i++) {
            WorkQueueExecutorDisplayInfo info = executors[i];
            // Seconds of management plus work time, summed over this executor's worker tasks by a
            // separate query.
            double execTime = getExecutorTotalElapseTime(executors[i]);
            Duration upTime = info.getUpTime();
            String hostName = info.getHostName();
            if (!info.isActiveStatus()) {
                allExecutorsAreActive = false;
            }
            WorkItemProcessingSummary executorSummary = info.getSummary();
            // Executors without a host name still get a row here but are left out of the per-host
            // summary.
            if (hostName != null) {
                HostSummary hostSummary = hosts.get(hostName);
                if (hostSummary == null) {
                    hostSummary = new HostSummary(hostName);
                    hosts.put(hostName, hostSummary);
                }
                // Uptime goes into the host summary as whole seconds, and execTime in seconds.
                // Only active executors add to the host's worker maximum.
                hostSummary.addExecutor(executorSummary, upTime.getTotalSeconds(), execTime, info.isActiveStatus(), info.getMaxNumberOfWorkers());
            }
            // The "Details" link jumps to this executor's batch section further down the page.
            table.addCells(i, new LinkPrinter("#" + anchorForWorkers(i), "Details"),
                    hostName,
                    info.getMaxNumberOfWorkers(),
                    executorSummary.getCheckedOut(),
                    executorSummary.getProcessed(),
                    executorSummary.getProcessedAfterError(),
                    executorSummary.getProcessedAfterCdc(),
                    executorSummary.getSkipped(),
                    executorSummary.getExceptions(),
                    executorSummary.getCdcs(),
                    executorSummary.getOrphansReclaimed(),
                    executorSummary.getFailed(),
                    upTime.getDisplayString(),
                    formatValue(execTime),
                    getThroughputPerMinute(executorSummary.getProcessed(), execTime),
                    info.getStatus(),
                    formatDate(info.getInstrumentedExecutor().getStartTime()),
                    formatDate(info.getInstrumentedExecutor().getStopInitiated()),
                    formatDate(info.getInstrumentedExecutor().getEndTime()));
        }
        // The per-host table is added before the per-executor table, so it appears above it on the
        // page.
        printExecutorByHostTable(page, hosts.values());
        page.addChild(table);
        // Reaching _maxExecutors means the list may have been cut off. If every shown executor is
        // active, the note says only active ones are shown; otherwise it gives the number of
        // records shown.
        if (executors.length >= _maxExecutors) {
            String msg = allExecutorsAreActive ? "Only active executors are shown." : "Only last " + executors.length + " records are shown.";
            page.addChild(new HTMLContentPrinter(msg).withTag("i"));
        }
    }

    private void printExecutorByHostTable(HTMLPagePrinter page, Collection<HostSummary> hosts) throws IOException {
        final TablePrinter table = new TablePrinter("Executor(s) Summary by Host").usingWidth(100);
        table.addColumn("Hostname", "Max. number of active workers", "Items Checked out", "Processed Items", "Processed after Error",
                "Processed after CDC", "Items Skipped", "Exceptions", "CDCs", "Orphans Reclaimed", "Failed",
                "Maximum Uptime", "Cumulative Uptime", "Average Uptime",
                "Maximum Active Execution Time (sec)", "Cumulative Active Execution Time (sec)",
                "Average Active Execution Time (sec)", "Average Throughput per executor (items/minute of execution)", "Average Throughput for Host/All Hosts (items/minute of execution)",
                "Cumulative Item Processing Time (sec)", "Average Item Processing Time (sec)");
        // The "ALL HOSTS" row merges every host summary, so its counts, cumulative times and
        // worker maximum are sums, and its maxima are the largest host maxima.
        final HostSummary totalSummary = new HostSummary("ALL HOSTS");
        totalSummary.append(hosts);
        // A copy of the host collection gets the total appended, so the total is the last row.
        final List<HostSummary> hostsWithTotal = new ArrayList<HostSummary>(hosts);
        hostsWithTotal.add(totalSummary);
        int i = 0;
        for (HostSummary host : hostsWithTotal) {
            int numThreads = host.threads;
            // A zero executor count is replaced by -1 before it is used as the divisor of the
            // average columns below.
            if (numThreads == 0) {
                numThreads = -1;
            }
            WorkItemProcessingSummary hostSummary = host.summary;
            int processedItemCount = hostSummary.getProcessed();
            table.addCells(i++, host.hostName, host.activeWorkersMax,
                    hostSummary.getCheckedOut(),
                    processedItemCount,
                    hostSummary.getProcessedAfterError(),
                    hostSummary.getProcessedAfterCdc(),
                    hostSummary.getSkipped(),
                    hostSummary.getExceptions(),
                    hostSummary.getCdcs(),
                    hostSummary.getOrphansReclaimed(),
                    hostSummary.getFailed(),
                    Duration.getDisplayString(host.maxUptime),
                    Duration.getDisplayString(host.upTime),
                    Duration.getDisplayString(div(host.upTime, numThreads)),
                    formatValue(host.maxExecTime),
                    formatValue(host.execTime),
                    formatValue(div(host.execTime, numThreads)),
                    getThroughputPerMinute(processedItemCount, host.execTime),
                    getThroughputPerMinute(processedItemCount, div(host.execTime, host.activeWorkersMax)),
                    formatValue(host.summary.getWorkElapsed() / (double) 1000),
                    formatValue(div(host.summary.getWorkElapsed() / (double) 1000, numThreads)));
        }
        page.addChild(table);
    }

    /**
     * Integer division that returns the value unchanged for a zero divisor. Example: div(90, 4) is
     * 22 and div(90, 0) is 90.
     */
    private long div(long value, int div) {
        if (div == 0) {
            return value;
        }
        return value / div;
    }

    /**
     * Same zero rule as the long overload, without truncation. Example: div(90.0, 4) is 22.5.
     */
    private double div(double value, int div) {
        if (div == 0) {
            return value;
        }
        return value / div;
    }

    /**
     * Shared by the batch heading anchors and the "#" links, so index i always names the same
     * executor.
     */
    private String anchorForWorkers(int index) {
        return "workers_for_" + index;
    }

    private void printBatches(HTMLPagePrinter page, int index, WorkQueueExecutorDisplayInfo executor, WorkQueue<?, ?> queue) throws IOException {
        // The start time here uses Date.toString rather than formatDate, and is followed by the
        // executor's public ID.
        String linkContent = "Executor " + executor.getHostName() + " [" + executor.getInstrumentedExecutor().getStartTime() + ", " + executor.getInstrumentedExecutor().getPublicID() + "]";
        // asName turns the heading into the named target that the "Details" links jump to.
        LinkPrinter link = new LinkPrinter(anchorForWorkers(index), linkContent).asName().withTag("h2");
        page.addChild(link);
        printBatches(page, executor, queue.getInstrumentationFields());
    }

    private void printBatches(HTMLPagePrinter page, WorkQueueExecutorDisplayInfo executor, Map<String, WorkQueueInstrumentationFieldType> instrumentationFields) {
        // Returns at most _maxBatches worker tasks for this executor, and the table title reports
        // how many came back.
        InstrumentedWorkerTask[] batches = _page.getWorkerRunInfoArray(executor, _maxBatches);
        String tableName = "Recent " + batches.length + " batches";
        TablePrinter batchTable = new TablePrinter(tableName);
        batchTable.withoutHeader();
        batchTable.addColumn("Writer ID", "Start", "End", "Duration (secs)", "Throughput (items/minute)", "Item Processing Time (secs)",
                "Success", "Processed (total)", "Processed after error", "Processed after CDC", "Exception", "CDC", "Orphans Reclaimed", "Failed");

        // Custom field names are sorted so that the extra columns and the per-row cells added in
        // the inner loop follow the same alphabetical order.
        final List<String> fields = Lists.newArrayList(instrumentationFields.keySet());
        Collections.sort(fields);
        batchTable.addColumn(fields.toArray(new String[fields.size()]));

        // With no batches, the table and its h3 heading are skipped, and a sentence is written
        // instead that depends on whether the executor is still active.
        if (batches.length > 0) {
            page.addChild(new HTMLContentPrinter(tableName).withTag("h3"));
            for (int i = 0; i < batches.length; i++) {
                InstrumentedWorkerTask batch = batches[i];
                batchTable.addCells(i,
                        batch.getProcessHistoryID() == null ? "" : batch.getProcessHistoryID(),
                        formatDate(batch.getStartTime()),
                        formatDate(batch.getEndTime()),
                        formatValue(getDurationInSeconds(batch.getStartTime(), batch.getEndTime())),
                        getThroughputPerMinute(batch.getWorkitemsProcessed(), getDurationInSeconds(batch.getStartTime(), batch.getEndTime())),
                        formatValue((double) batch.getWorkElapsed() / (double) 1000),
                        batch.isRanToCompletion(),
                        batch.getWorkitemsProcessed(),
                        batch.getWorkitemsProcessedAfterError(),
                        batch.getWorkitemsProcessedAfterCdc(),
                        batch.getExceptions(),
                        batch.getCdcs(),
                        batch.getOrphansAdopted(),
                        batch.getWorkitemsFailed());

                // A JSON parse failure is logged and leaves customInstrumentation null. The row
                // still gets one cell per custom column, each reading "Parse Error!", so the
                // columns stay aligned.
                WorkQueueInstrumentation customInstrumentation = null;
                try {
                    customInstrumentation = batch.getCustomInstrumentation(instrumentationFields);
                } catch (JSONException ex) {
                    PLLoggerCategory.WORK_QUEUE_INSTRUMENTED.error("Cannot parse JSON into custom instrumentation.", ex);
                }
                for (String name : fields) {
                    if (customInstrumentation == null) {
                        batchTable.addCells(i, "Parse Error!");
                        continue;
                    }
                    // formatValue renders the field's value as a one-decimal number, a formatted
                    // date, or toString, depending on its type.
                    batchTable.addCells(i, formatValue(customInstrumentation.getObject(name)));
                }
            }
            page.addChild(batchTable);
        } else {
            if (executor.isActiveStatus()) {
                page.addChild(new HTMLContentPrinter("This executor has not yet executed any work.").withTag("p"));
            } else {
                page.addChild(new HTMLContentPrinter("This executor never executed any work.").withTag("p"));
            }
        }
    }

    /**
     * Fractional seconds between two dates. Example: 1000 ms to 3500 ms gives 2.5. Either date
     * being null yields 0.0.
     */
    private double getDurationInSeconds(Date startTime, Date endTime) {
        if ((startTime == null) || endTime == null) {
            return 0.0;
        } else {
            return (endTime.getTime() - startTime.getTime()) / 1000.0;
        }
    }

    /**
     * One row per executor with recorded batches, then one per host, then an "ALL HOSTS" row. The
     * table and its heading are added only when at least one row exists.
     */
    private void printExecutorStatisticsTable(HTMLPagePrinter page, WorkQueueExecutorDisplayInfo[] executors) {
        String tableName = "Statistics for run: Time taken per batch (Seconds), by Executor";
        TablePrinter statTable = new TablePrinter(tableName);
        statTable.withoutHeader();
        statTable.addColumn("", "Hostname", "ID", "Mean", "25%", "50%", "75%", "90%", "99%");
        int counter = 0;
        List<ExecutorStatisticsRecord> records = statisticsWithTotalPerHostAndGrandTotal(executors);
        for (ExecutorStatisticsRecord record : records) {
            ImmutableList.Builder<Comparable<?>> builder = ImmutableList.builder();
            // Aggregate rows carry no link. Their label spans the link, host name and ID columns,
            // so the statistics cells still line up.
            if (record.link == null) {
                builder.add(new CellPrinter(record.hostName).withColSpan(3));
            } else {
                builder.add(record.link).add(record.hostName).add(record.instanceId);
            }
            builder.add(record.mean())
                    .add(record.percentile(25))
                    .add(record.percentile(50))
                    .add(record.percentile(75))
                    .add(record.percentile(90))
                    .add(record.percentile(99));
            ImmutableList<Comparable<?>> build = builder.build();
            // The builder's cells are turned into an array for addCells, in header order: three
            // identity cells or one spanning cell, then mean and the five percentiles.
            statTable.addCells(counter++, build.toArray(new Comparable[build.size()]));
        }
        if (!records.isEmpty()) {
            page.addChild(new HTMLContentPrinter(tableName).withTag("h3"));
            page.addChild(statTable);
        }
    }

    /**
     * Builds the statistics records in display order: executors in array order, hosts in name
     * order from the TreeMap, then the grand total. Aggregates are added only when they have
     * times, so mean and percentile never see an empty array.
     */
    private List<ExecutorStatisticsRecord> statisticsWithTotalPerHostAndGrandTotal(WorkQueueExecutorDisplayInfo[] executors) {
        final List<ExecutorStatisticsRecord> records = new ArrayList<ExecutorStatisticsRecord>();
        final Map<String, List<Long>> timesPerHost = new TreeMap<String, List<Long>>();
        final List<Long> allTimes = new ArrayList<Long>();

        for (int i = 0; i < executors.length; i++) {
            WorkQueueExecutorDisplayInfo executor = executors[i];
            // A separate query per executor. Executors with no worker tasks return an empty list
            // and are left out of every row.
            final List<Long> executorTimes = getExecutorElapsedTimes(executor);
            if (executorTimes.size() > 0) {
                final String hostName = executor.getHostName();
                // Array index i gives the link the same anchor as the executor's batch section.
                records.add(new ExecutorStatisticsRecord(hostName, executor.getInstrumentedExecutor().getPublicID(), toDurationArray(executorTimes), new LinkPrinter("#" + anchorForWorkers(i), "Details")));
                allTimes.addAll(executorTimes);
                // Executors without a host name keep their own row but are left out of the
                // per-host rows, as in printExecutors.
                if (hostName != null) {
                    List<Long> hostTimes = timesPerHost.get(hostName);
                    if (hostTimes == null) {
                        hostTimes = new ArrayList<Long>();
                        timesPerHost.put(hostName, hostTimes);
                    }
                    hostTimes.addAll(executorTimes);
                }
            }
        }
        for (Map.Entry<String,List<Long>> entry : timesPerHost.entrySet()) {
            records.add(new ExecutorStatisticsRecord(entry.getKey(), null, toDurationArray(entry.getValue()), null));
        }
        if (!allTimes.isEmpty()) {
            records.add(new ExecutorStatisticsRecord("ALL HOSTS", null, toDurationArray(allTimes), null));
        }
        return records;
    }

    /**
     * Widens each Long to a double for StatUtils. A null list gives an empty array.
     */
    private double[] toDurationArray(final List<Long> elapsedTimes) {
        if (elapsedTimes == null) {
            return new double[0];
        }
        final double[] durations = new double[elapsedTimes.size()];
        int count = 0;
        for (Long elapsedTime : elapsedTimes) {
            durations[count++] = elapsedTime;
        }
        return durations;
    }

    /**
     * Sums management plus work time over all of an executor's worker tasks and converts
     * milliseconds to seconds. Example: tasks of 1500 and 2500 give 4.0. No tasks gives 0.0.
     */
    private double getExecutorTotalElapseTime(WorkQueueExecutorDisplayInfo executor) {
        List<Long> elapsedTimes = getExecutorElapsedTimes(executor);
        if ((elapsedTimes == null) || (elapsedTimes.size() < 1)) {
            return 0.0;
        }
        long duration = 0;
        for (Long elapsedTime : elapsedTimes) {
            duration += elapsedTime;
        }
        return (double) duration / (double) 1000;
    }

    /**
     * Queries InstrumentedWorkerTask rows whose executor ID equals this executor's key, selecting
     * only the two elapsed columns. Each row contributes their sum.
     */
    private List<Long> getExecutorElapsedTimes(final WorkQueueExecutorDisplayInfo executor) {
        final List<Long> elapsedTimes = new ArrayList<Long>();
        Query<InstrumentedWorkerTask> query = new QueryImpl<InstrumentedWorkerTask>(InstrumentedWorkerTask.TYPE.get());
        query.getPrimaryTableObject().getRestriction().compareEquals(InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get(),
                executor.getInstrumentedExecutor().getID().getValue(),
                false);
        final IQueryResult<InstrumentedWorkerTask, QueryRow> result = query.select(new QueryColumnBeanPath(InstrumentedWorkerTask.MANAGEMENTELAPSED_PROP.get()),
                new QueryColumnBeanPath(InstrumentedWorkerTask.WORKELAPSED_PROP.get()));
        for (QueryRow queryRow : result) {
            // Column 0 is management elapsed and column 1 is work elapsed, in the order passed to
            // select.
            long managementElapsed = (Long) queryRow.getColumn(0);
            long workElapsed = (Long) queryRow.getColumn(1);
            elapsedTimes.add(managementElapsed + workElapsed);
        }
        return elapsedTimes;
    }

    /**
     * Null becomes empty text. Float and Double go through _nf with one fraction digit, and Date
     * goes through formatDate. Anything else, including Integer counts, uses toString, so counts
     * show no decimals.
     */
    private String formatValue(Object value) {
        if (value == null) {
            return "";
        }
        if ((Float.class.isInstance(value)) || (Double.class.isInstance(value))) {
            return _nf.format(value);
        }
        if (Date.class.isInstance(value)) {
            return formatDate((Date) value);
        }
        return value.toString();
    }

    private String formatDate(Date date) {
        if (date == null) {
            return "";
        } else {
            // Calendar.getInstance uses the default time zone and locale, so the printed fields
            // are local time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added. January, reported as 0, prints as "01".
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            // Produces "year/MM/dd HH:mm:ss", with each field below 10 padded by printAs2Digits. A
            // time of 9:05:07 prints as "09:05:07".
            return year + "/" + printAs2Digits(month) + "/" + printAs2Digits(day) + " " +
                    printAs2Digits(hour) + ":" + printAs2Digits(minute) + ":" + printAs2Digits(second);
        }
    }

    private String printElapsed(Date start, Date end) {
        if (start == null || end == null) {
            return "";
        } else {
            // A negative gap is clamped to 0, so an end before the start prints "00:00:00".
            long remaining = Math.max(end.getTime() - start.getTime(), 0L);
            final long millis = remaining % 1000;
            remaining = remaining / 1000;
            // Leftover milliseconds of 500 or more round the seconds up. Example: 3,725,600 ms
            // gives millis 600, then 3725 s and seconds 5 + 1 = 6, then 62 min, minutes 2 and
            // hours 1, printing "01:02:06".
            final long seconds = remaining % 60 + ((millis >= 500) ? 1 : 0);
            remaining = remaining / 60;
            final long minutes = remaining % 60;
            remaining = remaining / 60;
            // Hours are not wrapped at 24, so long runs print three or more hour digits.
            final long hours = remaining;
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    private Serializable printAs2Digits(int value) {
        // Returns a String for single digits and a boxed Integer otherwise. Both print the same
        // way when concatenated.
        return value < 10 ? "0" + value : value;
    }

    /**
     * Items per minute. Empty text when count is null or duration is not positive, and "0" for
     * counts below 1. Example: 120 items over 90 s gives 1.5 minutes and "80.0".
     */
    private String getThroughputPerMinute(Integer count, double duration) {
        if (count == null || duration <= 0.0) {
            return "";
        }
        if (count < 1) {
            return "0";
        }
        double minutes = duration / (double) 60;
        double tp = (double) count / minutes;
        return formatValue(tp);
    }

    /**
     * Writes one header line and then one line per writer run, with the eleven values in the same
     * order as the header.
     */
    private void printHistoryInternal(WorkQueueDisplayInfo queue, Writer csvWriter, Date startTime, Date endTime) throws IOException {
        final ProcessHistory[] writerRuns =
                ProcessHistoryInternalMethods.Finder.findRuns(queue.getQueueType(), startTime, endTime);
        final CSVBuilder csv = new CSVBuilder(csvWriter);
        csv.addEscaped("Process ID");
        csv.addEscaped("Writer Duration in Seconds");
        csv.addEscaped("Total Duration in Seconds");
        csv.addEscaped("Throughput/minute");
        csv.addEscaped("Workitems successfully completed by workers");
        csv.addEscaped("Failures by workers");
        csv.addEscaped("Writer Start Requested");
        csv.addEscaped("Writer Start Time");
        csv.addEscaped("Writer End Time");
        csv.addEscaped("Writer Ran on Node");
        csv.addEscaped("Last Worker End Time");

        csv.newLine();

        for (ProcessHistory run : writerRuns) {
            // Looks up the completed and failed worker counts and the last worker end time for
            // this run.
            WriterCounts counts = ProcessHistoryInternalMethods.Finder.getCompletedCountsAndEndTime(run.getID());
            Date workerEndTime = counts.getEndTime();
            // Writer duration runs from run start to writer completion. Total duration runs from
            // run start to the last worker end time. Both are whole seconds from Duration.
            long writerDuration = new Duration(run.getStartDate(), run.getCompleteDate()).getTotalSeconds();
            long duration = new Duration(run.getStartDate(), workerEndTime).getTotalSeconds();

            csv.add(run.getID());
            csv.add(writerDuration);
            csv.add(duration);
            // Throughput is left empty for a negative total duration or when no completed count
            // above zero exists.
            if (duration < 0 || counts.getCompleted() == null || counts.getCompleted() <= 0) {
                csv.add(null);
            } else {
                double sec = Math.abs(duration);
                // Durations under one second are treated as one second. Example: 300 completed
                // over 120 s gives 2 minutes and "150.0". The same 300 over 0 s gives 18000.0.
                if (sec < 1.0) {
                    sec = 1.0;
                }
                double min = sec / 60.0;
                csv.addEscaped(formatValue(counts.getCompleted() / min));
            }
            csv.add(counts.getCompleted() == null ? null : counts.getCompleted());
            csv.add(counts.getFailed() == null ? null : counts.getFailed());
            // Date columns use _df, the default DateFormat instance, rather than formatDate. Null
            // start, complete and worker end dates are written as null cells.
            csv.addEscaped(_df.format(run.getCreationDate()));
            csv.addEscaped(run.getStartDate() == null ? null : _df.format(run.getStartDate()));
            csv.addEscaped(run.getCompleteDate() == null ? null : _df.format(run.getCompleteDate()));
            csv.addEscaped(run.getServerId());
            csv.addEscaped(workerEndTime == null ? null : _df.format(workerEndTime));
            csv.newLine();
        }
    }

    /**
     * Aggregates executors for one host, or merges hosts into the "ALL HOSTS" row. threads counts
     * executors, not workers.
     */
    private class HostSummary {
        String hostName;
        int threads = 0;
        /**
         * Summed worker maxima of active executors only; inactive executors add nothing here.
         */
        int activeWorkersMax = 0;
        double maxExecTime = 0;
        long maxUptime = 0;
        double execTime = 0;
        long upTime = 0;

        WorkItemProcessingSummary summary;


        private HostSummary(String hostName) {
            this.summary = new WorkItemProcessingSummary();
            this.hostName = hostName;
        }

        /**
         * Adds one executor. Uptime and execution time update both the maxima and the cumulative
         * totals, and the item counts are appended to summary.
         */
        void addExecutor(WorkItemProcessingSummary workerSummary, long upTime, double execTime, boolean active, int workersMax) {
            this.threads ++;
            if (active) {
                this.activeWorkersMax += workersMax;
            }
            if (this.maxExecTime < execTime) {
                this.maxExecTime = execTime;
            }
            if (this.maxUptime < upTime) {
                this.maxUptime = upTime;
            }
            this.execTime += execTime;
            this.upTime += upTime;
            this.summary.append(workerSummary);
        }

        /**
         * Merges whole host summaries: counts and cumulative totals are added, while each maximum
         * keeps the largest value seen.
         */
        void append(Collection<HostSummary> hostSummaries) {
            for (HostSummary hostSummary : hostSummaries) {
                this.threads += hostSummary.threads;
                this.activeWorkersMax += hostSummary.activeWorkersMax;
                if (this.maxExecTime < hostSummary.maxExecTime) {
                    this.maxExecTime = hostSummary.maxExecTime;
                }
                if (this.maxUptime < hostSummary.maxUptime) {
                    this.maxUptime = hostSummary.maxUptime;
                }
                this.execTime += hostSummary.execTime;
                this.upTime += hostSummary.upTime;
                this.summary.append(hostSummary.summary);
            }
        }
    }

    /**
     * One row of the distribution table. hourName is empty for per-host rows under an hour and for
     * the per-host total rows.
     */
    private class ItemDistributionRecord {
        WorkItemProcessingSummary summary;
        String hostName;
        String hourName;

        private ItemDistributionRecord(WorkItemProcessingSummary summary, String hostName, String hourName) {
            this.summary = summary;
            this.hostName = hostName;
            this.hourName = hourName;
        }
    }

    /**
     * One row of the statistics table. durations holds milliseconds, and a null link marks a
     * per-host or "ALL HOSTS" aggregate row.
     */
    private class ExecutorStatisticsRecord {
        String hostName;
        String instanceId;
        double[] durations;
        Comparable link;

        private ExecutorStatisticsRecord(String hostName, String instanceId, double[] durations, Comparable link) {
            this.hostName = hostName;
            this.instanceId = instanceId;
            this.durations = durations;
            this.link = link;
        }

        String mean() {
            // Milliseconds are divided by 1000 to match the seconds stated in the table title.
            return formatValue(StatUtils.mean(durations) / (double) 1000);
        }

        String percentile(int percent) {
            // percent is passed straight to StatUtils.percentile. The callers use 25, 50, 75, 90
            // and 99, and the result is converted to seconds like the mean.
            return formatValue(StatUtils.percentile(durations, percent) / (double) 1000);
        }
    }

    /**
     * Running totals for the "TOTAL / ALL WRITERS" row of the writer table. Execution time is
     * summed as whole seconds from each run's Duration.
     */
    private class WriterSummary {
        int numberOfItems = 0;
        long executionTimeInSeconds = 0;
        int availableItems = 0;
        int checkedOutItems = 0;
        int succeededItems = 0;
        int failedItems = 0;

        void addWriter(WorkItemDisplayInfo info) {
            this.numberOfItems += info.getNumberOfItems();
            this.availableItems += info.getAvailableCount();
            this.succeededItems += info.getSucceededCount();
            this.failedItems += info.getFailedCount();
            this.checkedOutItems += info.getCheckedOutCount();
            this.executionTimeInSeconds += info.getExecutionTime().getTotalSeconds();
        }
    }

    /**
     * A table cell that prints through a format string but compares by its numeric value.
     */
    private static class FormattedDouble implements Comparable<FormattedDouble> {
        private final double _value;
        private final String _format;

        private FormattedDouble(double value, String format) {
            _value = value;
            _format = format;
        }

        public String toString() {
            // _format is applied to _value with String.format's default locale. "%4.2f%%" turns
            // 7.5 into "7.50%".
            return String.format(_format, _value);
        }

        public int compareTo(final FormattedDouble o) {
            // Compares the raw doubles, so 10.5 orders after 9.75 even though the text "10.50%"
            // sorts before "9.75%".
            return Double.compare(_value, o._value);
        }
    }
}

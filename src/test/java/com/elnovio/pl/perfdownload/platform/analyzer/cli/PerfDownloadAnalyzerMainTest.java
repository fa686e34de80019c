/*
 * Builds snapshot zips in the collectors' own format and runs the analyzer's command line on each,
 * checking the report directory it writes. The AWR case builds the snapshot by hand with
 * PDSnapshotCollectTime, holding runtime info, AWRSqlText and AWRSqlStat table chunks and two
 * nested zip chunks, and then reports with -t A. The DMV case has PerfDownloadHelper run
 * MicrosoftDMVCollector through an anonymous PDQueryExecutor and callback, and then reports with
 * -t D. The helpers build the nested zips and read the HTML back as UTF-8.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.cli;

import static org.junit.Assert.assertTrue;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;
import com.elnovio.pl.perfdownload.platform.collector.PDQueryResultSetHandler;
import com.elnovio.pl.perfdownload.platform.collector.PerfDownloadHelper;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDTableChunkCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDZipChunkCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeInfoEnvironmentCollector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.h2.tools.SimpleResultSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report command ({@code -t A|D|P -pdzip <zip> -o <dir>}) on snapshot zips in the
 * collectors' format.
 */
public class PerfDownloadAnalyzerMainTest {
  /**
   * Column order of the AWRSqlStat chunk; the row array in the AWR test is indexed by these
   * positions, so 6 is executions_delta, 14 elapsed_time_delta and 15 cpu_time_delta.
   */
  private static final String[] SQL_STAT_COLUMNS = {"sql_id", "plan_hash_value", "action", "sql_profile",
      "version_count", "loads_total", "executions_delta", "loads_delta", "invalidations_delta",
      "rows_processed_delta", "buffer_gets_delta", "disk_reads_delta", "direct_writes_delta",
      "optimized_physical_reads_delta", "elapsed_time_delta", "cpu_time_delta", "iowait_delta",
      "clwait_delta", "apwait_delta", "ccwait_delta", "plsexec_time_delta", "javexec_time_delta",
      "io_interconnect_bytes_delta", "io_offload_return_bytes_delta", "cell_uncompressed_bytes_delta"};

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  @Test
  public void awrReportListsTheSnapshotsQueries() throws Exception {
    File zip = _temp.newFile("awr.zip");
    try (OutputStream out = new FileOutputStream(zip)) {
      // Every chunk below is attached to this snapshot, which writes into the zip file stream
      // opened above.
      PDSnapshotCollectTime snapshot = new PDSnapshotCollectTime(out);
      // Runtime environment info goes into the same snapshot first, with the fixed client version
      // and type from TestCallback.
      new RuntimeInfoEnvironmentCollector<>().takeSnapshot(new TestCallback(), snapshot);
      new PDTableChunkCollectTime(snapshot, "AWRSqlText", "sql_id", "sql_text")
          .addRow(null, "7h35uxf5uhmm1", "select name from cc_claim where id = :1");
      PDTableChunkCollectTime sqlStat = new PDTableChunkCollectTime(snapshot, "AWRSqlStat", SQL_STAT_COLUMNS);
      String[] row = new String[SQL_STAT_COLUMNS.length];
      // Every column starts as "0" so that no numeric column is left null; only the fields set
      // after this line differ.
      java.util.Arrays.fill(row, "0");
      row[0] = "7h35uxf5uhmm1";
      row[1] = "2318871556";
      row[2] = "ClaimSearch";
      row[3] = null;
      // The delta columns get 42 executions, 1500000 elapsed time and 900000 CPU time; the
      // assertions below check only the sql_id and the action.
      row[6] = "42";
      row[14] = "1500000";
      row[15] = "900000";
      sqlStat.addRow(null, row);
      // Each nested chunk is a zip from subReport whose single entry is name/index.html, and the
      // DatabaseStatistics one is expected back as a file in the report.
      new PDZipChunkCollectTime(snapshot, "DatabaseStatistics").save(subReport("DatabaseStatistics"));
      new PDZipChunkCollectTime(snapshot, "DatabaseParametersInfo").save(subReport("DatabaseParametersInfo"));
      // endSnapshot runs inside the try, while the file stream is still open, so whatever it
      // writes reaches the file before try-with-resources closes the stream.
      snapshot.endSnapshot();
    }
    File report = new File(_temp.getRoot(), "report");

    // -t A selects the AWR report; the report directory is not created beforehand.
    PerfDownloadAnalyzerMain.main(new String[]{"-t", "A", "-pdzip", zip.getPath(), "-o", report.getPath()});

    String index = read(new File(report, "index.html"));
    assertTrue(index, index.contains("REFRESH"));
    // All files in the queries subdirectory are joined into one string, so the sql_id and the
    // action only need to appear on one of those pages.
    String allQueries = readAll(new File(report, "queries"));
    assertTrue(allQueries, allQueries.contains("7h35uxf5uhmm1"));
    assertTrue(allQueries.contains("ClaimSearch"));
    assertTrue(new File(report, "DatabaseStatistics/index.html").isFile());
    assertTrue(new File(report, "pd.zip").isFile());
  }

  /**
   * The DMV collector runs against a stand-in for an idle SQL Server: every DMV query returns no
   * rows, except sys.dm_os_sys_info, which has its one row.
   */
  @Test
  public void dmvReportOfCollectedSnapshot() throws Exception {
    PDQueryExecutor idleSqlServer = new PDQueryExecutor() {
      @Override
      protected long executeQueryImpl(String query, List<Object> bindVariables, PDQueryResultSetHandler rsHandler) {
        // The match uses the trimmed query text, so leading whitespace or line breaks in the
        // collector's SQL do not matter; any other query reports 0 rows and never calls the
        // handler.
        if (!query.trim().startsWith("SELECT cpu_ticks")) {
          return 0;
        }
        try {
          SimpleResultSet rs = new SimpleResultSet();
          Object[] row = new Object[OS_SYS_INFO_COLUMNS.length];
          for (int i = 0; i < row.length; i++) {
            rs.addColumn(OS_SYS_INFO_COLUMNS[i], Types.VARCHAR, 40, 0);
            // cpu_count gets "8", which the DMVInfo assertion looks for; columns ending in _desc
            // get "NONE" and all others get "1000".
            row[i] = OS_SYS_INFO_COLUMNS[i].equals("cpu_count") ? "8" : OS_SYS_INFO_COLUMNS[i].endsWith("_desc") ? "NONE" : "1000";
          }
          // Index 18 is sqlserver_start_time, which gets a timestamp string instead of "1000".
          row[18] = "2026-12-14 08:00:00.0";
          rs.addRow(row);
          // next moves the cursor onto the single row before the handler reads it, and the return
          // value 1 is the row count.
          rs.next();
          rsHandler.readRow(rs);
          return 1;
        } catch (SQLException e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      protected void executeDDLImpl(String sql) {
      }
    };
    // Each method returns a fixed value; the old-style download methods return subReport zips
    // named after the requested download, and the datamodel snapshot is empty.
    MicrosoftDMVClientCallback callback = new MicrosoftDMVClientCallback(false, 15, false, false) {
      public Date getDatabaseStartupTime() {
        return new Date(0);
      }

      public StringBuilder getFilterForExecutedQueriesStatisticsQuery() {
        return new StringBuilder();
      }

      public StringBuilder getFilterForActiveSessionsQuery() {
        return new StringBuilder();
      }

      public StringBuilder getFilterForRestrictingTablesByName(String tableNameFieldInDMV) {
        return new StringBuilder();
      }

      public String getProductCode() {
        return "PX";
      }

      public LinkedHashMap<String, String> getVersionInfo() {
        return new LinkedHashMap<>();
      }

      public InputStream getOldStyleStatisticsDownload(String downloadName) {
        return new ByteArrayInputStream(subReport(downloadName));
      }

      public InputStream getOldStyleTableInfoDownload(String downloadName) {
        return new ByteArrayInputStream(subReport(downloadName));
      }

      public InputStream getOldStyleDatabaseParametersInfoDownload(String downloadName) {
        return new ByteArrayInputStream(subReport(downloadName));
      }

      public String getDatabaseName() {
        return "ClaimCenter";
      }

      public DatamodelSnapshot captureDatamodelSnapshot() {
        return new DatamodelSnapshot(Collections.emptyList());
      }

      public Map<String, String> getClientVersion() {
        return Collections.singletonMap("version", "7.4.1-test");
      }

      public ClientType getClientType() {
        return ClientType.APP;
      }

      public Date getTimeSnapshotTaken() {
        return new Date();
      }
    };
    File zip = _temp.newFile("dmv.zip");
    // PerfDownloadHelper runs the collector against idleSqlServer and returns the whole snapshot
    // zip as bytes, which go into the file the report reads.
    Files.write(zip.toPath(), PerfDownloadHelper.takeSnapshot(idleSqlServer, new MicrosoftDMVCollector(), callback));
    File report = new File(_temp.getRoot(), "dmvreport");

    PerfDownloadAnalyzerMain.main(new String[]{"-t", "D", "-pdzip", zip.getPath(), "-o", report.getPath()});

    String index = read(new File(report, "index.html"));
    assertTrue(index, index.contains("url=querystore/MainPage.html"));
    String dmvInfo = read(new File(report, "DMVInfo/index.html"));
    // The DMVInfo page shows the cpu_count value 8 from the sys_info row under the label CPU
    // Count.
    assertTrue(dmvInfo, dmvInfo.contains("<td>CPU Count</td>"));
    assertTrue(dmvInfo.contains("<td>8</td>"));
  }

  private static final String[] OS_SYS_INFO_COLUMNS = {"cpu_ticks", "ms_ticks", "cpu_count", "hyperthread_ratio",
      "physical_memory_kb", "virtual_memory_kb", "committed_kb", "committed_target_kb", "visible_target_kb",
      "stack_size_in_bytes", "os_quantum", "os_error_mode", "os_priority_class", "max_workers_count",
      "scheduler_count", "scheduler_total_count", "deadlock_monitor_serial_number", "sqlserver_start_time_ms_ticks",
      "sqlserver_start_time", "affinity_type", "affinity_type_desc", "process_kernel_time_ms", "process_user_time_ms",
      "time_source", "time_source_desc", "virtual_machine_type", "virtual_machine_type_desc"};

  /**
   * Returns the bytes of an in-memory zip whose single entry dir/index.html has the dir name as
   * its body. The ZipOutputStream is closed before toByteArray so the archive is complete, and an
   * IOException is rethrown unchecked so callers need not declare it.
   */
  private static byte[] subReport(String dir) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry(dir + "/index.html"));
      zip.write(("<html><body>" + dir + "</body></html>").getBytes(StandardCharsets.UTF_8));
    } catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
    return bytes.toByteArray();
  }

  /**
   * Joins the contents of every file directly inside dir. listFiles returns null when dir is
   * missing, which the assertion turns into a failure that names it, and the file order is
   * unspecified, which does not matter because callers only use contains.
   */
  private static String readAll(File dir) throws Exception {
    StringBuilder sb = new StringBuilder();
    File[] files = dir.listFiles();
    assertTrue(dir + " missing", files != null);
    for (File file : files) {
      sb.append(read(file));
    }
    return sb.toString();
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  private static class TestCallback implements RuntimeEnvironmentInfoDownloadClientCallback {
    public Map<String, String> getClientVersion() {
      return Collections.singletonMap("version", "7.4.1-test");
    }

    public ClientType getClientType() {
      return ClientType.APP;
    }

    public Date getTimeSnapshotTaken() {
      return new Date();
    }
  }
}

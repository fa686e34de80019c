package com.elnovio.pl.perfdownload.platform.analyzer.cli;

import static org.junit.Assert.assertTrue;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDTableChunkCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDZipChunkCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeInfoEnvironmentCollector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J13: the report command ({@code -t A|D|P -pdzip <zip> -o <dir>}) on snapshot zips in the
 * collectors' format.
 */
public class PerfDownloadAnalyzerMainTest {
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
      PDSnapshotCollectTime snapshot = new PDSnapshotCollectTime(out);
      new RuntimeInfoEnvironmentCollector<>().takeSnapshot(new TestCallback(), snapshot);
      new PDTableChunkCollectTime(snapshot, "AWRSqlText", "sql_id", "sql_text")
          .addRow(null, "7h35uxf5uhmm1", "select name from cc_claim where id = :1");
      PDTableChunkCollectTime sqlStat = new PDTableChunkCollectTime(snapshot, "AWRSqlStat", SQL_STAT_COLUMNS);
      String[] row = new String[SQL_STAT_COLUMNS.length];
      java.util.Arrays.fill(row, "0");
      row[0] = "7h35uxf5uhmm1";
      row[1] = "2318871556";
      row[2] = "ClaimSearch";
      row[3] = null;
      row[6] = "42";
      row[14] = "1500000";
      row[15] = "900000";
      sqlStat.addRow(null, row);
      new PDZipChunkCollectTime(snapshot, "DatabaseStatistics").save(subReport("DatabaseStatistics"));
      new PDZipChunkCollectTime(snapshot, "DatabaseParametersInfo").save(subReport("DatabaseParametersInfo"));
      snapshot.endSnapshot();
    }
    File report = new File(_temp.getRoot(), "report");

    PerfDownloadAnalyzerMain.main(new String[]{"-t", "A", "-pdzip", zip.getPath(), "-o", report.getPath()});

    String index = read(new File(report, "index.html"));
    assertTrue(index, index.contains("REFRESH"));
    String allQueries = readAll(new File(report, "queries"));
    assertTrue(allQueries, allQueries.contains("7h35uxf5uhmm1"));
    assertTrue(allQueries.contains("ClaimSearch"));
    assertTrue(new File(report, "DatabaseStatistics/index.html").isFile());
    assertTrue(new File(report, "pd.zip").isFile());
  }

  private static byte[] subReport(String dir) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry(dir + "/index.html"));
      zip.write(("<html><body>" + dir + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toByteArray();
  }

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

/*
 * Connects to a live PostgreSQL server over JDBC, runs one query on cc_claim, snapshots the server
 * with PostgreSQLPerfInfoCollector through JdbcQueryExecutor on that same connection, and runs the
 * -t P report on the zip together with the server's csvlog directory. The connection stays open
 * for the whole test because the executor sends every collector query and DDL statement over it.
 * The assertions then read the index page and every HTML page one directory level below it.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.cli;

import static org.junit.Assert.assertTrue;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;
import com.elnovio.pl.perfdownload.platform.collector.PDQueryResultSetHandler;
import com.elnovio.pl.perfdownload.platform.collector.PerfDownloadHelper;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.PostgreSQLPerfInfoClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.PostgreSQLPerfInfoCollector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PostgreSQL collector snapshots a real PostgreSQL (pg_stat_* views, pg_stat_statements
 * and the auto_explain plans of its csvlog read through file_fdw), and {@code -t P} reports on the
 * zip. The database is given by -Dpg.url/-Dpg.user/-Dpg.password (default localhost/perfdb).
 */
public class PostgreSQLPerfReportTest {
  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  @Test
  public void collectedSnapshotBecomesReport() throws Exception {
    String url = System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/perfdb");
    // User and password also come from system properties, and both default to perf.
    try (Connection connection = DriverManager.getConnection(url, System.getProperty("pg.user", "perf"),
        System.getProperty("pg.password", "perf"))) {
      try (Statement statement = connection.createStatement()) {
        // Running a cc_claim query before the snapshot lets its text and plan appear in the report
        // pages scanned at the end; the table must already exist in the database.
        statement.execute("SELECT claimnumber FROM cc_claim WHERE status = 3 AND id < 100");
      }
      // The server's csvlog, which holds the auto_explain plans; the report reads it with -pgLogsDir.
      String logDir = null;
      // pg_current_logfile('csvlog') is NULL when the server writes no csvlog, and concatenating
      // NULL gives NULL, so logDir stays null and the assertion below fails.
      try (Statement statement = connection.createStatement();
           ResultSet rs = statement.executeQuery(
               "SELECT current_setting('data_directory') || '/' || pg_current_logfile('csvlog')")) {
        if (rs.next() && rs.getString(1) != null) {
          // Only the directory that holds the log file is kept.
          logDir = new File(rs.getString(1)).getParent();
        }
      }
      assertTrue("the server must log to csvlog", logDir != null);

      byte[] zipBytes = PerfDownloadHelper.takeSnapshot(new JdbcQueryExecutor(connection), new PostgreSQLPerfInfoCollector(),
          new TestCallback());
      File zip = _temp.newFile("postgresql.zip");
      Files.write(zip.toPath(), zipBytes);
      File report = new File(_temp.getRoot(), "report");

      // -t P selects the PostgreSQL report, and -pgLogsDir gives it the csvlog directory found
      // above.
      PerfDownloadAnalyzerMain.main(new String[]{"-t", "P", "-pdzip", zip.getPath(), "-pgLogsDir", logDir, "-o", report.getPath()});

      String index = new String(Files.readAllBytes(new File(report, "index.html").toPath()), StandardCharsets.UTF_8);
      assertTrue(index, index.contains("performancestatistics/Pg_stat_user_tables.html"));
      StringBuilder pages = new StringBuilder();
      // Only the report's direct subdirectories are scanned, and each .html file in them is
      // appended.
      for (File dir : report.listFiles(File::isDirectory)) {
        for (File page : dir.listFiles((d, name) -> name.endsWith(".html"))) {
          pages.append(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        }
      }
      assertTrue(pages.toString().contains("cc_claim"));
      assertTrue(pages.toString().contains("Index Scan"));
    }
  }

  /** Runs the collector's queries and DDL on one JDBC connection. */
  private static class JdbcQueryExecutor extends PDQueryExecutor {
    /**
     * Every query and DDL call uses this connection; the executor neither opens nor closes it.
     */
    private final Connection _connection;

    JdbcQueryExecutor(Connection connection) {
      _connection = connection;
    }

    @Override
    protected long executeQueryImpl(String query, List<Object> bindVariables, PDQueryResultSetHandler rsHandler) {
      // Each query gets its own prepared statement, which is closed when the query finishes.
      try (PreparedStatement ps = _connection.prepareStatement(query)) {
        setBindVariables(ps, bindVariables);
        // Each row goes to rsHandler while the cursor is on it, and the number of rows handed over
        // is returned, which is 0 for an empty result.
        long rows = 0;
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            rsHandler.readRow(rs);
            rows++;
          }
        }
        return rows;
      } catch (SQLException e) {
        // SQLException is rethrown unchecked because executeQueryImpl declares no checked
        // exceptions.
        throw new RuntimeException(e);
      }
    }

    /**
     * DDL runs on a plain Statement with no bind variables and returns nothing.
     */
    @Override
    protected void executeDDLImpl(String sql) {
      try (Statement statement = _connection.createStatement()) {
        statement.execute(sql);
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Callback with fixed values for the PostgreSQL collector.
   */
  private static class TestCallback extends PostgreSQLPerfInfoClientCallback {
    TestCallback() {
      super(false, false, Collections.emptyList());
    }

    /**
     * The report reads pg_stat_statements' total_time, which PostgreSQL 13 renamed to
     * total_exec_time; on a newer server the view is left out.
     */
    public boolean isPgStatStatementsExtensionInstalled() {
      return false;
    }

    public String getProductCode() {
      return "PX";
    }

    public LinkedHashMap<String, String> getVersionInfo() {
      LinkedHashMap<String, String> versionInfo = new LinkedHashMap<>();
      versionInfo.put("version", "7.4.1-test");
      return versionInfo;
    }

    public InputStream getOldStyleStatisticsDownload(String downloadName) {
      return subReport(downloadName);
    }

    public InputStream getOldStyleTableInfoDownload(String downloadName) {
      return subReport(downloadName);
    }

    public InputStream getOldStyleDatabaseParametersInfoDownload(String downloadName) {
      return subReport(downloadName);
    }

    public String getDatabaseName() {
      return "perfdb";
    }

    public DatamodelSnapshot captureDatamodelSnapshot() {
      return new DatamodelSnapshot(Collections.emptyList());
    }

    /**
     * Builds a new map from getVersionInfo on each call, so the client version and the version
     * info both report 7.4.1-test.
     */
    public Map<String, String> getClientVersion() {
      return getVersionInfo();
    }

    public ClientType getClientType() {
      return ClientType.APP;
    }

    public Date getTimeSnapshotTaken() {
      return new Date();
    }

    /**
     * The same single-entry zip as in the other tests, returned as a stream over the finished
     * bytes; closing the ZipOutputStream first completes the archive.
     */
    private static InputStream subReport(String dir) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
        zip.putNextEntry(new ZipEntry(dir + "/index.html"));
        zip.write(("<html><body>" + dir + "</body></html>").getBytes(StandardCharsets.UTF_8));
      } catch (java.io.IOException e) {
        throw new RuntimeException(e);
      }
      return new ByteArrayInputStream(bytes.toByteArray());
    }
  }
}

/*
 * Creates an H2 in-memory database in SQL Server mode, with a sys schema shaped like the Query
 * Store views. It fills in runtime statistics for two queries but wait statistics for only one. It
 * then runs the SQL that QueryStoreQueryStatsReader.getQuery builds, with the bind values that
 * call collects. The expected result lists both query texts, so the statement must keep a query
 * that has no wait row.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Runs the Query Store statistics query on an in-memory database laid out like SQL Server's
 * Query Store views.
 */
public class QueryStoreQueryStatsReaderTest {

  @Test
  public void queryWithoutWaitStatsIsStillListed() throws Exception {
    // MODE=MSSQLServer makes H2 accept SQL Server syntax, and the named in-memory database exists
    // only while this connection is open.
    try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:querystorestats;MODE=MSSQLServer");
         Statement statement = connection.createStatement()) {
      statement.execute("CREATE SCHEMA sys");
      statement.execute("CREATE TABLE sys.query_store_query_text (query_text_id BIGINT, query_sql_text VARCHAR(100))");
      statement.execute("CREATE TABLE sys.query_store_query (query_id BIGINT, query_text_id BIGINT)");
      statement.execute("CREATE TABLE sys.query_store_plan (plan_id BIGINT, query_id BIGINT)");
      // The column order here fixes the positions of the INSERT values below.
      statement.execute("CREATE TABLE sys.query_store_runtime_stats (plan_id BIGINT, runtime_stats_interval_id BIGINT,"
          + " count_executions BIGINT, avg_duration FLOAT, max_duration BIGINT, min_duration BIGINT,"
          + " avg_logical_io_reads FLOAT, avg_physical_io_reads FLOAT, avg_rowcount FLOAT, first_execution_time TIMESTAMP,"
          + " last_execution_time TIMESTAMP, max_dop BIGINT, avg_logical_io_writes FLOAT)");
      statement.execute("CREATE TABLE sys.query_store_wait_stats (plan_id BIGINT, runtime_stats_interval_id BIGINT,"
          + " total_query_wait_time_ms BIGINT)");
      statement.execute("INSERT INTO sys.query_store_query_text VALUES (1, 'SELECT 1'), (2, 'SELECT 2')");
      statement.execute("INSERT INTO sys.query_store_query VALUES (1, 1), (2, 2)");
      statement.execute("INSERT INTO sys.query_store_plan VALUES (1, 1), (2, 2)");
      // Both rows are in interval 5: plan 1 ran 2 times at avg_duration 1000, and plan 2 ran 3
      // times at avg_duration 2000.
      statement.execute("INSERT INTO sys.query_store_runtime_stats VALUES"
          + " (1, 5, 2, 1000, 1000, 1000, 1, 1, 1, NOW(), NOW(), 1, 0),"
          + " (2, 5, 3, 2000, 2000, 2000, 1, 1, 1, NOW(), NOW(), 1, 0)");
      // Only the first query waited.
      statement.execute("INSERT INTO sys.query_store_wait_stats VALUES (1, 5, 1500)");

      List<Object> variables = new ArrayList<>();
      // getQuery returns the SQL text and appends its bind values to variables in placeholder
      // order.
      String sql = new QueryStoreQueryStatsReader().getQuery(new Callback(), variables);
      List<String> texts = new ArrayList<>();
      try (PreparedStatement query = connection.prepareStatement(sql)) {
        // JDBC parameters are numbered from 1, so value i goes to placeholder i + 1.
        for (int i = 0; i < variables.size(); i++) {
          query.setObject(i + 1, variables.get(i));
        }
        try (ResultSet rs = query.executeQuery()) {
          while (rs.next()) {
            // Rows are read by the querytext column label of the generated query.
            texts.add(rs.getString("querytext"));
          }
        }
      }
      // SELECT 2 must appear even though it has no wait row, which an inner join on
      // query_store_wait_stats would drop. The expected order puts it, with 3 executions at 2000,
      // ahead of SELECT 1, with 2 executions at 1000, and that order depends on the sorting in the
      // generated query.
      assertEquals("[SELECT 2, SELECT 1]", texts.toString());
    }
  }

  /**
   * The three filter methods return empty StringBuilders, and the download and datamodel methods
   * return null.
   */
  private static class Callback extends MicrosoftDMVClientCallback {
    Callback() {
      super(false, 15, false, 5, 5);
    }

    public Date getDatabaseStartupTime() { return new Date(0); }
    public StringBuilder getFilterForExecutedQueriesStatisticsQuery() { return new StringBuilder(); }
    public StringBuilder getFilterForActiveSessionsQuery() { return new StringBuilder(); }
    public StringBuilder getFilterForRestrictingTablesByName(String tableNameFieldInDMV) { return new StringBuilder(); }
    public String getProductCode() { return "PX"; }
    public LinkedHashMap<String, String> getVersionInfo() { return new LinkedHashMap<>(); }
    public InputStream getOldStyleStatisticsDownload(String downloadName) { return null; }
    public InputStream getOldStyleTableInfoDownload(String downloadName) { return null; }
    public InputStream getOldStyleDatabaseParametersInfoDownload(String downloadName) { return null; }
    public String getDatabaseName() { return "db"; }
    public DatamodelSnapshot captureDatamodelSnapshot() { return null; }
    public Map<String, String> getClientVersion() { return new LinkedHashMap<>(); }
    public ClientType getClientType() { return ClientType.APP; }
    public Date getTimeSnapshotTaken() { return new Date(); }
  }
}

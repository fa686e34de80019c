/*
 * Runs an end-to-end check against a local PostgreSQL database. It copies the web application into
 * a temporary root and overwrites its database configuration so the server uses that database,
 * with one table's statistics set to keep. It then starts the server, imports a person through one
 * SOAP service and renders it back through another. Next it starts the DBStats batch process and
 * polls its status until it completes or a minute passes. Finally, analyzedSince asks PostgreSQL's
 * statistics view, over the test's own connection, whether each of two tables was analyzed after
 * the process began.
 */
package com.elnovio.pl.system.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import gw.api.webservice.PublishedServicesTest;
import gw.api.webservice.maintenanceTools.MaintenanceToolsImplTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * On PostgreSQL: the server started on the database the README's recipe prepares (abdb, made by .ci/postgres.sh
 * with the stand-ins for PostgreSQL 10 and PostGIS 2) stores a person imported over SOAP and reads it back, and a
 * DBStats run analyzes the tables, but for the one its configuration keeps.
 */
public class PostgreSQLServerTest {
  /**
   * The server's configuration and the test's direct JDBC connection both use this one URL, so the
   * statistics read below come from the same database the server writes.
   */
  private static final String URL = "jdbc:postgresql://localhost:5432/abdb?user=perf&password=perf";

  @Test
  public void personIsStoredAndDBStatsAnalyzesTheTables() throws Exception {
    Path root = Files.createTempDirectory("root");
    PopulateSearchColumnServerTest.copy(Paths.get("src/main/webapp"), root);
    // This write comes after the copy so that it replaces the copied configuration file. The
    // ampersand is escaped because the URL sits inside an XML attribute, where a bare & would make
    // the file malformed.
    Files.write(root.resolve("modules/configuration/config/database-config.xml"), ("<database-config xmlns=\"http://elnovio.com/database-config\">"
        + "<database name=\"server\" dbtype=\"postgresql\" autoupgrade=\"full\" checker=\"true\">"
        + "<databasestatistics><tablestatistics name=\"ab_address\" action=\"keep\"/></databasestatistics>"
        + "<dbcp-connection-pool jdbc-url=\"" + URL.replace("&", "&amp;") + "\"/></database></database-config>").getBytes("UTF-8"));
    // Both resources close in reverse order when the block ends, including when an assertion
    // fails.
    try (ServerRun server = ServerRun.start("-Dgw.devroot.dir=" + root, "-Dgw.server.mode=dev");
         Connection db = DriverManager.getConnection(URL)) {
      // The database outlives a run: each run imports a person of its own.
      String id = "pg:" + System.currentTimeMillis();
      String imported = PublishedServicesTest.call(server, "gw/api/webservice/importTools/ImportToolsImpl", "importXmlData",
          "<xmlData><![CDATA[<import><Person public-id=\"" + id + "\"><FirstName>Ada</FirstName><LastName>Lovelace</LastName></Person></import>]]></xmlData>");
      // The reply text doubles as the failure message, so a failed import shows the full SOAP
      // response.
      assertTrue(imported, imported.contains("<tns:count>1</tns:count>"));
      // The template joins the first and last name with a space, so a stored person renders as
      // those two values separated by one space.
      String rendered = PublishedServicesTest.call(server, "gw/api/webservice/pl/dataExtraction/DataExtractionAPI", "findEntityAndRenderWithTemplate",
          "<entityType>Person</entityType><publicID>" + id + "</publicID><params/><template>${entityRoot.FirstName} ${entityRoot.LastName}</template>");
      assertTrue(rendered, rendered.contains("<tns:return>Ada Lovelace</tns:return>"));

      // The baseline is set one second back, so an analyze the database stamps slightly before
      // this JVM's clock reading still counts.
      Timestamp before = new Timestamp(System.currentTimeMillis() - 1000);
      String started = MaintenanceToolsImplTest.call(server, "startBatchProcess", "<processName>DBStats</processName>");
      Matcher pid = Pattern.compile("<tns:pid>(\\d+)</tns:pid>").matcher(started);
      assertTrue(started, pid.find());
      String status = "";
      // The status starts empty, so the loop always polls at least once. If the 60-second deadline
      // passes first, status keeps the last reply and the success assertion below fails with that
      // reply as its message.
      for (long deadline = System.currentTimeMillis() + 60000; !status.contains("<tns:complete>true</tns:complete>") && System.currentTimeMillis() < deadline; ) {
        Thread.sleep(300);
        status = MaintenanceToolsImplTest.call(server, "batchProcessStatusByID", "<pid><pid>" + pid.group(1) + "</pid></pid>");
      }
      assertTrue(status, status.contains("<tns:success>true</tns:success>"));
      assertTrue("ab_contact analyzed", analyzedSince(db, "ab_contact", before));
      // The configuration marks ab_address keep, so it must have no analyze time at or after the
      // baseline.
      assertFalse("ab_address kept", analyzedSince(db, "ab_address", before));
    }
  }

  /**
   * The comparison runs inside PostgreSQL. A table never analyzed has a null last_analyze, which
   * makes the result SQL NULL, and getBoolean returns false for SQL NULL.
   */
  private static boolean analyzedSince(Connection db, String table, Timestamp since) throws Exception {
    try (PreparedStatement statement = db.prepareStatement("SELECT last_analyze >= ? FROM pg_stat_user_tables WHERE relname = ?")) {
      statement.setTimestamp(1, since);
      statement.setString(2, table);
      try (ResultSet row = statement.executeQuery()) {
        // A missing row means no user table has that name, and that fails the test instead of
        // reading as not analyzed.
        assertTrue(table, row.next());
        return row.getBoolean(1);
      }
    }
  }
}

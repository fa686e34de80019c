package com.elnovio.pl.system.batchprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import gw.api.webservice.maintenanceTools.MaintenanceToolsImplTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The batch processes the factory creates by their type, each started over SOAP on a running server (H2) and
 * followed to its end, on rows the test writes into the server's database.
 */
public class BatchProcessTypesServerTest {

  private static ServerRun server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = ServerRun.start();
  }

  @AfterClass
  public static void stopServer() {
    server.close();
  }

  /** Indexes dropped from the database are recreated; the loader's record of them is removed, and a run without it warns. */
  @Test
  public void droppedIndexesAreRecreated() throws Exception {
    dropContactIndexes();
    assertTrue(completed("DeferredUpgradeTasks").contains("<tns:returnValue>true</tns:returnValue>"));
    assertEquals(3, query("SELECT COUNT(DISTINCT index_name) FROM information_schema.indexes WHERE table_name = 'AB_CONTACT' AND index_name LIKE 'CONTACT_N%'"));
    dropContactIndexes();
    update("INSERT INTO ab_systemparameter (name, value) VALUES ('LoaderDroppedDeferrableIndexes', 'true')");
    assertTrue(completed("CREATEPERFONLYINDEXES").contains("<tns:returnValue>true</tns:returnValue>"));
    assertEquals(3, query("SELECT COUNT(DISTINCT index_name) FROM information_schema.indexes WHERE table_name = 'AB_CONTACT' AND index_name LIKE 'CONTACT_N%'"));
    assertEquals(0, query("SELECT COUNT(*) FROM ab_systemparameter WHERE name = 'LoaderDroppedDeferrableIndexes'"));
    String again = completed("CREATEPERFONLYINDEXES");
    assertTrue(again, again.contains("<tns:returnValue>false</tns:returnValue>") && server.log().contains("LoaderDroppedDeferrableIndexes WAS NOT REMOVED."));
  }

  /** History rows whose type the HistoryType typelist no longer has are reported with their count. */
  @Test
  public void rowsOfOrphanedTypecodesAreReported() throws Exception {
    update("INSERT INTO abtl_historytype (id, typecode, name, description, retired, priority, l_en_us, s_en_us) VALUES (7, 'gone', 'Gone', 'Gone', false, -1, 'Gone', '7')");
    update("INSERT INTO ab_history (id, publicid, beanversion, type) VALUES (101, 'run:101', 1, 7), (102, 'run:102', 1, 7), (103, 'run:103', 1, 0)");
    assertTrue(completed("FindUsagesOfUpgradedTypecodes").contains("<tns:success>true</tns:success>"));
    assertEquals(2, query("SELECT count FROM ab_typecodeusagereport WHERE tablename = 'ab_history' AND columnname = 'Type' AND typelist = 'HistoryType'"));
    assertEquals(1, query("SELECT COUNT(*) FROM ab_typecodeusagereport"));
  }

  /** Each performance report reaches its own database check and refuses H2. */
  @Test
  public void performanceReportsRefuseH2() throws Exception {
    String[][] reports = {{"ORAAWRREPORT", "an Oracle"}, {"MSDMVREPORT", "a SQL Server"}, {"PostgreSQLPerfReport", "a PostgreSQL"}};
    for (String[] report : reports) {
      assertTrue(completed(report[0]).contains("<tns:success>false</tns:success>"));
      assertTrue(report[0], server.log().contains("This batch process can only be run on " + report[1] + " database"));
    }
  }

  /** DataDistribution with its default settings counts the contacts of each subtype and the retired ones. */
  @Test
  public void dataDistributionCountsContacts() throws Exception {
    update("INSERT INTO ab_contact (id, publicid, retired, subtype, beanversion, name) VALUES (201, 'dd:201', 0, 0, 1, 'Smith and Sons'), (202, 'dd:202', 0, 0, 1, 'Jones Bakery')");
    update("INSERT INTO ab_contact (id, publicid, retired, subtype, beanversion, lastname) VALUES (203, 'dd:203', 0, 2, 1, 'Lee'), (204, 'dd:204', 204, 2, 1, 'Ray')");
    // History events 10 days and 4000 days back, 10 and 100 days ahead: binned by date, each counted once per request (type, custom type)
    update("INSERT INTO ab_history (id, publicid, beanversion, eventtimestamp) VALUES (301, 'dd:301', 1, DATEADD('DAY', -10, NOW())), (302, 'dd:302', 1, DATEADD('DAY', -10, NOW())), (303, 'dd:303', 1, DATEADD('DAY', -4000, NOW())), (304, 'dd:304', 1, DATEADD('DAY', 10, NOW())), (305, 'dd:305', 1, DATEADD('DAY', 100, NOW()))");
    assertTrue(completed("DataDistribution").contains("<tns:success>true</tns:success>"));
    assertEquals(2, query("SELECT SUM(count) FROM ab_datebinneddddatebin WHERE startdays = 3601"));
    assertEquals(2, query("SELECT SUM(count) FROM ab_datebinneddddatebin WHERE startdays = -30"));
    assertEquals(4, query("SELECT numrows FROM ab_tabledatadist WHERE entityname = 'Contact'"));
    assertEquals(1, query("SELECT numretiredrows FROM ab_tabledatadist WHERE entityname = 'Contact'"));
    assertEquals(2, query("SELECT numrows FROM ab_tabledatadist WHERE entityname = 'Person'"));
    assertEquals(2, query("SELECT numrows FROM ab_tabledatadist WHERE entityname = 'Company'"));
  }

  private static void dropContactIndexes() throws Exception {
    update("DROP INDEX CONTACT_N_CREATEUSER_FCJLQ8T601VV");
    update("DROP INDEX CONTACT_N_UPDATEUSER_3PKZVYUL0C41G");
  }

  /** Starts the batch process over SOAP and answers its status once it has completed. */
  private static String completed(String processName) throws Exception {
    String started = MaintenanceToolsImplTest.call(server, "startBatchProcess", "<processName>" + processName + "</processName>");
    Matcher pid = Pattern.compile("<tns:pid>(\\d+)</tns:pid>").matcher(started);
    assertTrue(started, pid.find());
    String status = "";
    for (long deadline = System.currentTimeMillis() + 30000; !status.contains("<tns:complete>true</tns:complete>") && System.currentTimeMillis() < deadline; ) {
      Thread.sleep(300);
      status = MaintenanceToolsImplTest.call(server, "batchProcessStatusByID", "<pid><pid>" + pid.group(1) + "</pid></pid>");
    }
    return status;
  }

  private static Connection db() throws Exception {
    return DriverManager.getConnection("jdbc:h2:file:" + server.folder() + "/work/db/server;AUTO_SERVER=TRUE", "", "");
  }

  private static void update(String sql) throws Exception {
    try (Connection db = db(); Statement statement = db.createStatement()) {
      statement.executeUpdate(sql);
    }
  }

  private static long query(String sql) throws Exception {
    try (Connection db = db(); Statement statement = db.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
      rows.next();
      return rows.getLong(1);
    }
  }
}

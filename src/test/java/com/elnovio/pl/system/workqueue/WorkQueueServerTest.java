/*
 * Starts one server for the whole class, with its H2 database under a class-level temporary
 * folder, and reaches it in two ways. SOAP calls to the maintenance tools service start a writer,
 * poll its status and count active items. JDBC connections to the same database file insert test
 * rows and read results back. Each test runs a writer through writtenItems, which returns the
 * number of items written, then calls assertProcessed, which polls until the queue has no active
 * item and the server log shows that many successful work item lines. All tests share the server
 * and the database, so rows inserted by one test remain for the next; each test uses its own ID
 * range.
 */
package com.elnovio.pl.system.workqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The work queues of work-queue.xml in one running server: each writer, started through the maintenance tools
 * service, writes one work item per target it finds in the data made for it (rows written into the server's
 * database), and the queue's worker processes each of them, so that no item is left available, checked out or
 * failed. The data of each queue holds rows its code leaves out.
 */
public class WorkQueueServerTest {

  /**
   * This is the service's URL path; its part after /ws also forms the SOAP namespace in call.
   */
  private static final String PATH = "/ws/gw/api/webservice/maintenanceTools/MaintenanceToolsImpl";

  /**
   * The rule is a ClassRule so that the folder outlives every test and the server started in
   * startServer.
   */
  @ClassRule
  public static TemporaryFolder database = new TemporaryFolder();

  private static ServerRun server;

  @BeforeClass
  public static void startServer() throws Exception {
    // h2.baseDir places the server's database under the folder, which connect then opens by file
    // path.
    server = ServerRun.start("-Dh2.baseDir=" + database.getRoot().getAbsolutePath());
  }

  @AfterClass
  public static void stopServer() throws Exception {
    // close runs even when stop throws.
    try {
      server.stop();
    } finally {
      server.close();
    }
  }

  @Test
  public void userExceptionWriterWritesAnItemPerUserAndTheWorkerProcessesEach() throws Exception {
    // No rows are inserted, so this writer works on the users already in the database, and only a
    // nonzero count is checked.
    int items = writtenItems("UserException");
    assertTrue("the writer wrote no item", items > 0);
    assertProcessed("UserException", items);
  }

  @Test
  public void groupExceptionWriterWritesAnItemPerGroupAndTheWorkerProcessesEach() throws Exception {
    // Exactly 2 items means these two rows are the only groups the writer picks up.
    sql("insert into ab_group(id, publicid, beanversion, retired, name) values (9001, 'test:g1', 0, 0, 'Claims'), (9002, 'test:g2', 0, 0, 'Sales')");
    assertEquals(2, writtenItems("GroupException"));
    assertProcessed("GroupException", 2);
  }

  @Test
  public void activityEscalationEscalatesTheOpenActivitiesPastTheirEscalationDate() throws Exception {
    // Builds four activities from a VALUES table. x gives IDs 9101 to 9104, c is a status typecode
    // looked up in its typelist table, and d is a day offset from now. Only 1 and 2 are open and
    // past due: 3 is due in five days and 4 is complete, so two items are expected.
    sql("insert into ab_activity(id, publicid, beanversion, retired, subject, status, escalationdate, escalated)"
        + " select 9100 + x, 'test:a' || x, 0, 0, s, (select id from abtl_activitystatus where typecode = c), dateadd('DAY', d, now()), false"
        + " from (values (1, 'Call back', 'open', -1), (2, 'Send letter', 'open', -2), (3, 'Not due', 'open', 5), (4, 'Closed', 'complete', -1)) t(x, s, c, d)");
    assertEquals(2, writtenItems("ActivityEsc"));
    assertProcessed("ActivityEsc", 2);
    // Only 9101 and 9102 may end up escalated; ordering by id keeps the list comparison stable.
    assertEquals("[9101, 9102]", rows("select id from ab_activity where escalated order by id").toString());
  }

  @Test
  public void geocodeWriterWritesAnItemPerUserContactAddressNotGeocodedYet() throws Exception {
    // Four addresses and four contacts share the offsets 1 to 4, and contact x points at address
    // 9200 + x. Contacts 1 and 2 are UserContacts whose geocode status is none. Contact 3 is a
    // Person and contact 4's address is already exact, so only two items are expected.
    sql("insert into ab_address(id, publicid, beanversion, retired, addressline1, city, geocodestatus)"
        + " select 9200 + x, 'test:ad' || x, 0, 0, l, 'Springfield', (select id from abtl_geocodestatus where typecode = g)"
        + " from (values (1, '1 Main St', 'none'), (2, '2 Oak Ave', 'none'), (3, '3 Elm Rd', 'none'), (4, '4 Pine Ln', 'exact')) t(x, l, g)",
        "insert into ab_contact(id, publicid, beanversion, retired, lastname, subtype, primaryaddressid)"
        + " select 9200 + x, 'test:ac' || x, 0, 0, n, (select id from abtl_contact where typecode = s), 9200 + x"
        + " from (values (1, 'Lee', 'UserContact'), (2, 'Ray', 'UserContact'), (3, 'Fox', 'Person'), (4, 'Kim', 'UserContact')) t(x, n, s)");
    assertEquals(2, writtenItems("Geocode"));
    assertProcessed("Geocode", 2);
  }

  @Test
  public void phoneNormalizerNormalizesTheContactsPhoneNumbersWithNoPhoneCountry() throws Exception {
    // Contacts 1 to 3 have no phone country: 1 has a home number, 2 has a work number with an
    // extension, and 3 has unparseable home text. Contact 4 already has a work country of US and
    // is left out of the item.
    sql("insert into ab_contact(id, publicid, beanversion, retired, name, subtype, homephone, workphone, workphonecountry)"
        + " select 9300 + x, 'test:p' || x, 0, 0, n, (select id from abtl_contact where typecode = 'Contact'), h, w,"
        + " (select id from abtl_phonecountrycode where typecode = c) from (values (1, 'Eva', '(415) 555-0132', null, null),"
        + " (2, 'Finn', null, '+1 212-555-0188 ext. 7', null), (3, 'Gus', 'call me', null, null), (4, 'Hana', null, '2125550199', 'US')) t(x, n, h, w, c)");
    assertEquals("one work item holds the IDs of the three contacts", 1, writtenItems("PHONENUMBERNORMALIZER"));
    assertProcessed("PHONENUMBERNORMALIZER", 1);
    // Each row lists id, home number, home country, home extension, work number, work country and
    // work extension. For example, 9302's "+1 212-555-0188 ext. 7" becomes 2125550188, US and 7,
    // 9303 keeps its text with country UNPARSEABLE, and 9304 is unchanged.
    assertEquals("[9301 4155550132 US null null null null, 9302 null null null 2125550188 US 7, 9303 call me UNPARSEABLE null null null null,"
        + " 9304 null null null 2125550199 US null]", rows("select c.id, homephone, h.typecode, homephoneextension, workphone, w.typecode,"
        + " workphoneextension from ab_contact c left join abtl_phonecountrycode h on h.id = c.homephonecountry"
        + " left join abtl_phonecountrycode w on w.id = c.workphonecountry where c.id between 9301 and 9304 order by c.id").toString());
  }

  /** Starts the writer of the queue over SOAP and waits for it to complete; answers how many items it wrote. */
  private static int writtenItems(String queue) throws Exception {
    // A pid in the reply shows the process was started.
    String started = call("startBatchProcess", "<processName>" + queue + "</processName>");
    assertTrue(started, started.contains("<tns:pid>"));
    // Starting empty makes the loop poll at least once.
    String status = "";
    long deadline = System.currentTimeMillis() + 30000;
    // Polls every 300 ms for up to 30 seconds; after the deadline, the assertion below reports the
    // last status received.
    while (!status.contains("<tns:complete>true</tns:complete>") && System.currentTimeMillis() < deadline) {
      Thread.sleep(300);
      status = call("batchProcessStatusByName", "<processName>" + queue + "</processName>");
    }
    // The run must report success with zero failed operations; opsCompleted is then taken as the
    // number of items written.
    assertTrue(status, status.contains("<tns:success>true</tns:success>") && status.contains("<tns:failedOps>0</tns:failedOps>"));
    Matcher written = Pattern.compile("<tns:opsCompleted>(\\d+)</tns:opsCompleted>").matcher(status);
    assertTrue(status, written.find());
    return Integer.parseInt(written.group(1));
  }

  /** Waits until the queue has no active item and the log says its items were processed without failing. */
  private static void assertProcessed(String queue, int items) throws Exception {
    // Each item processed without error logs one line of this form; the count covers such lines
    // for this queue type across the whole server log.
    Pattern processed = Pattern.compile("Work item processed \\{type=" + queue + ", elapsedTime=\\d+ ms, error=null, failed=false\\}");
    String active = "";
    int count = 0;
    long deadline = System.currentTimeMillis() + 30000;
    // Loops until there are zero active items and exactly the expected number of lines, or until
    // 30 seconds have passed.
    while (!(active.contains("<tns:return>0</tns:return>") && count == items) && System.currentTimeMillis() < deadline) {
      Thread.sleep(300);
      active = call("getNumActiveWorkItems", "<queueName>" + queue + "</queueName>");
      // The count restarts on each pass because the whole log is scanned again.
      count = 0;
      for (Matcher matcher = processed.matcher(server.log()); matcher.find(); ) {
        count++;
      }
    }
    assertTrue(active, active.contains("<tns:return>0</tns:return>"));
    assertEquals(items, count);
  }

  private static Connection connect() throws Exception {
    // AUTO_SERVER lets this connection open the database file while the running server also has it
    // open.
    return DriverManager.getConnection("jdbc:h2:file:" + database.getRoot().getAbsolutePath() + "/work/db/server;AUTO_SERVER=TRUE");
  }

  private static void sql(String... statements) throws Exception {
    // The statements run in order on one connection; under JDBC's default auto-commit, each one is
    // committed before the writer starts.
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      for (String sql : statements) {
        statement.executeUpdate(sql);
      }
    }
  }

  /** Answers each row of the query as its columns joined by spaces. */
  private static List<String> rows(String query) throws Exception {
    List<String> rows = new ArrayList<>();
    try (Connection connection = connect(); Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(query)) {
      while (result.next()) {
        StringBuilder row = new StringBuilder();
        // JDBC columns are numbered from 1, and a SQL NULL comes back from getString as null,
        // which append writes as "null".
        for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
          row.append(i > 1 ? " " : "").append(result.getString(i));
        }
        rows.add(row.toString());
      }
    }
    return rows;
  }

  /** Calls the operation over SOAP 1.2, signed in with HTTP Basic as the unrestricted user; answers the response. */
  private static String call(String operation, String arguments) throws Exception {
    // Each call opens its own connection.
    HttpURLConnection connection = (HttpURLConnection) server.url(PATH).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8");
    // Basic authentication sends the user and password Base64-encoded in this header.
    connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("su:gw".getBytes(StandardCharsets.UTF_8)));
    try (OutputStream out = connection.getOutputStream()) {
      // The body element's namespace is a fixed prefix followed by PATH without its leading /ws,
      // so it follows the service path.
      out.write(("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
          + "<" + operation + " xmlns=\"http://elnovio.com/pl/ws" + PATH.substring("/ws".length()) + "\">" + arguments
          + "</" + operation + "></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }
    // Any status other than 200 fails the test before the body is read.
    assertEquals(200, connection.getResponseCode());
    return ServerRun.read(connection.getInputStream());
  }
}

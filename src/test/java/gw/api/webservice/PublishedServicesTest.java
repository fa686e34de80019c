/*
 * Exercises published SOAP services on one server that the class starts before its tests and
 * closes after them. Each test imports or creates the records it reads, then provokes one fault
 * the service checks for. All tests share the server's database, so their records use distinct
 * public-ID or reference prefixes (test:, perm:, csv:, wf:, dc:, st:) and do not clash whatever
 * order JUnit runs them in. Every request goes through the public static call, which wraps the
 * arguments in a SOAP 1.2 envelope, posts it with HTTP Basic credentials and answers the response
 * or fault body as text.
 */
package gw.api.webservice;

import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web services of available-services.txt on one running server, each through one operation on data made for
 * the run and once with a mistake its code checks for; arrays and collections of beans travel as Entry elements.
 */
public class PublishedServicesTest {

  /**
   * Service paths below /ws/. call also uses each one as the tail of the request element's
   * namespace.
   */
  private static final String IMPORT = "gw/api/webservice/importTools/ImportToolsImpl";
  private static final String EXTRACTION = "gw/api/webservice/pl/dataExtraction/DataExtractionAPI";
  private static final String MESSAGING = "gw/api/webservice/messagingTools/MessagingToolsAPI";
  private static final String WORKFLOW = "gw/api/webservice/workflow/WorkflowAPIImpl";
  private static final String TABLE_IMPORT = "gw/api/webservice/tableImport/TableImportImpl";
  private static final String SYSTEM_TOOLS = "gw/api/webservice/systemTools/SystemToolsImpl";
  private static final String DATA_CHANGE = "gw/wsi/pl/DataChangeAPI";
  private static final String MAINTENANCE = "gw/api/webservice/maintenanceTools/MaintenanceToolsImpl";

  /**
   * Shared by every test; startServer sets it once and stopServer closes it.
   */
  private static ServerRun server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = ServerRun.start();
  }

  @AfterClass
  public static void stopServer() {
    server.close();
  }

  @Test
  public void importedRecordsAreFound() throws Exception {
    // The import document travels inside CDATA, so its elements are not parsed as SOAP arguments.
    String imported = call(IMPORT, "importXmlData", "<xmlData><![CDATA[<import>"
        + "<Role public-id=\"test:role1\"><Name>Tester One</Name></Role>"
        + "<Role public-id=\"test:role2\"><Name>Tester Two</Name></Role></import>]]></xmlData>");
    // The response lists each imported record's externalID and a count, here 2 for the two roles.
    assertTrue(imported, imported.contains("<tns:ok>true</tns:ok>") && imported.contains("<tns:externalID>test:role2</tns:externalID>")
        && imported.contains("<tns:count>2</tns:count>"));
    // The template is evaluated on the Role found by its public ID, so the return is the name
    // imported for test:role2.
    String found = call(EXTRACTION, "findEntityAndRenderWithTemplate",
        "<entityType>Role</entityType><publicID>test:role2</publicID><params/><template>${entityRoot.Name}</template>");
    assertTrue(found, found.contains("<tns:return>Tester Two</tns:return>"));
    // An empty xmlData is rejected by the service's required-field check.
    String empty = call(IMPORT, "importXmlData", "<xmlData></xmlData>");
    assertTrue(empty, empty.contains("Required field xmlData is null or empty."));
  }

  @Test
  public void importedContactsAreFound() throws Exception {
    String imported = call(IMPORT, "importXmlData", "<xmlData><![CDATA[<import>"
        + "<Person public-id=\"test:person1\"><FirstName>Ada</FirstName><LastName>Lovelace</LastName></Person>"
        + "<Person public-id=\"test:person2\"><FirstName>Alan</FirstName><LastName>Turing</LastName><EmailAddress1>alan@example.com</EmailAddress1></Person>"
        + "<Company public-id=\"test:company1\"><Name>Acme</Name></Company></import>]]></xmlData>");
    // An empty errorLog element and a count of 3 mean both persons and the company were stored.
    assertTrue(imported, imported.contains("<tns:errorLog/>") && imported.contains("<tns:count>3</tns:count>"));
    // Subtype renders the concrete entity type, so the person reads Person and the company reads
    // Company.
    String person = call(EXTRACTION, "findEntityAndRenderWithTemplate", "<entityType>Person</entityType><publicID>test:person2</publicID>"
        + "<params/><template>${entityRoot.Subtype} ${entityRoot.FirstName} ${entityRoot.LastName} ${entityRoot.EmailAddress1}</template>");
    assertTrue(person, person.contains("<tns:return>Person Alan Turing alan@example.com</tns:return>"));
    String company = call(EXTRACTION, "findEntityAndRenderWithTemplate",
        "<entityType>Company</entityType><publicID>test:company1</publicID><params/><template>${entityRoot.Subtype} ${entityRoot.Name}</template>");
    assertTrue(company, company.contains("<tns:return>Company Acme</tns:return>"));
  }

  @Test
  public void permissionIsCheckedOnTheRolesOfTheUser() throws Exception {
    // Only the admin role carries soapadmin. The user default_data:3 gets both the admin and the
    // viewer role, and references to other records go by public-id. The data-extraction test below
    // renders this same user's name as the signed-in user.
    String imported = call(IMPORT, "importXmlData", "<xmlData><![CDATA[<import>"
        + "<Role public-id=\"perm:admin\"><Name>Administrator</Name></Role><Role public-id=\"perm:viewer\"><Name>Viewer</Name></Role>"
        + "<RolePrivilege public-id=\"perm:p1\"><Permission>soapadmin</Permission><Role public-id=\"perm:admin\"/></RolePrivilege>"
        + "<UserRole public-id=\"perm:ur1\"><Role public-id=\"perm:admin\"/><User public-id=\"default_data:3\"/></UserRole>"
        + "<UserRole public-id=\"perm:ur2\"><Role public-id=\"perm:viewer\"/><User public-id=\"default_data:3\"/></UserRole></import>]]></xmlData>");
    assertTrue(imported, imported.contains("<tns:ok>true</tns:ok>") && imported.contains("<tns:externalID>perm:ur2</tns:externalID>"));
    // Granted: the plain response element comes back, because one of the user's roles carries
    // soapadmin.
    String granted = call(MAINTENANCE, "checkPermission", "<permissionType>soapadmin</permissionType>");
    assertTrue(granted, granted.contains("<tns:checkPermissionResponse"));
    // None of the user's roles carries internaltools, so the check faults with a
    // PermissionException.
    String refused = call(MAINTENANCE, "checkPermission", "<permissionType>internaltools</permissionType>");
    assertTrue(refused, refused.contains("Java.Error.Permission.Generic") && refused.contains("<PermissionException"));
  }

  @Test
  public void dataExtractionRendersAnEntityWithTheTemplate() throws Exception {
    // params is a collection of beans sent as Entry elements. The template mixes a ${...}
    // expression with an escaped <%= %> one. Both are filled in, giving "Hello" followed by the
    // user name.
    String rendered = call(EXTRACTION, "findEntityAndRenderWithTemplate", "<entityType>User</entityType><publicID>default_data:3</publicID>"
        + "<params><Entry><paramName>greeting</paramName><paramValue>Hello</paramValue></Entry></params>"
        + "<template>${parameters[\"greeting\"]} &lt;%= entityRoot.Credential.UserName %&gt;</template>");
    assertTrue(rendered, rendered.contains("<tns:return>Hello su</tns:return>"));
    // An unknown public ID faults instead of rendering the template.
    String unknown = call(EXTRACTION, "findEntityAndRenderWithTemplate",
        "<entityType>User</entityType><publicID>nobody</publicID><params/><template>x</template>");
    assertTrue(unknown, unknown.contains("Unknown bean of type User with id nobody"));
  }

  @Test
  public void messagingDestinationIsSuspendedAndResumed() throws Exception {
    // Destination 1 is suspended and then resumed, with its outbound state read after each step.
    // Both reads go to the same destination, so this order decides the true-then-false answer.
    call(MESSAGING, "suspendDestination", "<destID>1</destID>");
    String suspended = call(MESSAGING, "isSuspended", "<destID>1</destID><direction>outbound</direction>");
    call(MESSAGING, "resumeDestination", "<destID>1</destID>");
    String resumed = call(MESSAGING, "isSuspended", "<destID>1</destID><direction>outbound</direction>");
    assertTrue(suspended + resumed, suspended.contains("<tns:return>true</tns:return>") && resumed.contains("<tns:return>false</tns:return>"));
    // The test sends no message, so unsent and failed both stay 0.
    String statistics = call(MESSAGING, "getTotalStatistics", "<destID>1</destID>");
    assertTrue(statistics, statistics.contains("<tns:unsent>0</tns:unsent>") && statistics.contains("<tns:failed>0</tns:failed>"));
    // Suspending destination 7 faults as an invalid destination.
    String unknown = call(MESSAGING, "suspendDestination", "<destID>7</destID>");
    assertTrue(unknown, unknown.contains("Java.Messaging.Destination.Invalid"));
  }

  @Test
  public void dataChangesAreKeptOpenUntilDiscarded() throws Exception {
    // updateDataChangeGosu answers the ID of the data change for an externalRef. Calling it again
    // with dc:1 must answer the same ID.
    String first = call(DATA_CHANGE, "updateDataChangeGosu", "<externalRef>dc:1</externalRef><description>First</description><gosu>print(1)</gosu>");
    call(DATA_CHANGE, "updateDataChangeGosu", "<externalRef>dc:2</externalRef><description>Second</description><gosu>print(2)</gosu>");
    String again = call(DATA_CHANGE, "updateDataChangeGosu", "<externalRef>dc:1</externalRef><description>First, mended</description><gosu>print(3)</gosu>");
    // Pulls the ID out of the first response. If the pattern does not match, replaceAll returns
    // the whole response, which the next assertion rejects.
    String id = first.replaceAll("(?s).*<tns:return>([^<]*)</tns:return>.*", "$1");
    assertTrue(first + again, !id.equals(first) && again.contains("<tns:return>" + id + "</tns:return>"));
    // Discarding dc:2 leaves dc:1 open. A discarded change then refuses any further update.
    call(DATA_CHANGE, "discardDataChange", "<externalRef>dc:2</externalRef>");
    String open = call(DATA_CHANGE, "getDataChangeStatus", "<externalRef>dc:1</externalRef>");
    String discarded = call(DATA_CHANGE, "getDataChangeStatus", "<externalRef>dc:2</externalRef>");
    assertTrue(open + discarded, open.contains("<tns:return>Open</tns:return>") && discarded.contains("<tns:return>Discarded</tns:return>"));
    String refused = call(DATA_CHANGE, "updateDataChangeGosu", "<externalRef>dc:2</externalRef><description>Again</description><gosu>x</gosu>");
    assertTrue(refused, refused.contains("Java.DataChange.WrongState"));
    // No data change was made for dc:9, so asking for its result faults as not found.
    String unknown = call(DATA_CHANGE, "getDataChangeResult", "<externalRef>dc:9</externalRef>");
    assertTrue(unknown, unknown.contains("Java.DataChange.NotFound"));
  }

  @Test
  public void workflowIsSuspendedAndResumedOnce() throws Exception {
    // Both workflows are imported already active. wf:1 goes through suspend, suspend again and
    // resume, while wf:2 shows that resuming an active workflow is refused.
    call(IMPORT, "importXmlData", "<xmlData><![CDATA[<import><Workflow public-id=\"wf:1\"><State>active</State></Workflow>"
        + "<Workflow public-id=\"wf:2\"><State>active</State></Workflow></import>]]></xmlData>");
    String suspended = call(WORKFLOW, "suspend", "<workflowID>wf:1</workflowID>");
    assertTrue(suspended, suspended.contains("<tns:suspendResponse"));
    // A second suspend on a workflow that is already suspended is an invalid state change.
    String again = call(WORKFLOW, "suspend", "<workflowID>wf:1</workflowID>");
    assertTrue(again, again.contains("Java.Workflow.InvalidStateChangeRequested"));
    String resumed = call(WORKFLOW, "resumeWorkflow", "<workflowID>wf:1</workflowID>");
    assertTrue(resumed, resumed.contains("<tns:resumeWorkflowResponse"));
    String active = call(WORKFLOW, "resumeWorkflow", "<workflowID>wf:2</workflowID>");
    assertTrue(active, active.contains("Java.Workflow.InvalidStateChangeRequested"));
    // wf:9 was never imported, so its public ID is not found.
    String unknown = call(WORKFLOW, "suspend", "<workflowID>wf:9</workflowID>");
    assertTrue(unknown, unknown.contains("Java.Object.PublicId.NotFound"));
  }

  @Test
  public void tableImportChecksAndLoadsTheStagingTablesInMaintenanceModeOnly() throws Exception {
    // Arguments shared by the checks below; each call appends its own thread count.
    String check = "<clearErrorTable>true</clearErrorTable><populateExclusionTable>false</populateExclusionTable><allowRefs>false</allowRefs>";
    // Outside maintenance mode the check is refused with a server fault. It still appears in the
    // load history, as one of the two entries that never ended.
    String refused = call(TABLE_IMPORT, "integrityCheckStagingTableContents", check + "<threads>1</threads>");
    assertTrue(refused, refused.contains("<SOAPServerException"));
    // Opens the server's H2 file database directly. AUTO_SERVER=TRUE lets this connection share
    // the file that the running server already has open.
    try (Connection db = DriverManager.getConnection("jdbc:h2:file:" + server.folder() + "/work/db/server;AUTO_SERVER=TRUE", "", "");
         Statement statement = db.createStatement()) {
      // Stages two addresses in separate units of work, LUWID u1 and u2. The second has no
      // PublicID, which the integrity check counts as its one error.
      statement.executeUpdate("INSERT INTO abst_address (RowNumber, LUWID, PublicID, Retired, City, AddressLine1, Country)"
          + " VALUES (1, 'u1', 'st:1', 0, 'Springfield', '1 Main St', 'US'), (2, 'u2', NULL, 0, 'Shelbyville', '2 Oak St', 'US')");
      // The table-import operations below run in the MAINTENANCE run level. The finally block puts
      // the server back to MULTIUSER even when an assertion fails, so the other tests run against
      // a server in normal mode.
      call(SYSTEM_TOOLS, "setRunlevel", "<runLevel>MAINTENANCE</runLevel>");
      try {
        // A request for 101 threads is refused with a server fault even in maintenance mode. It is
        // the second refused entry in the history.
        String tooManyThreads = call(TABLE_IMPORT, "integrityCheckStagingTableContents", check + "<threads>101</threads>");
        assertTrue(tooManyThreads, tooManyThreads.contains("<SOAPServerException"));
        String checked = call(TABLE_IMPORT, "integrityCheckStagingTableContents", check + "<threads>1</threads>");
        // One error, the missing PublicID of u2, plus the loadCommandID of this check.
        assertTrue(checked, checked.contains("<tns:numErrors>1</tns:numErrors>") && checked.contains("<tns:loadCommandID>"));
        // The unit of work of the row in error is excluded and its rows deleted; the row comes back mended.
        call(TABLE_IMPORT, "populateExclusionTable", "");
        String deleted = call(TABLE_IMPORT, "deleteExcludedRowsFromStagingTables", "");
        assertTrue(deleted, deleted.contains("<tns:deleteExcludedRowsFromStagingTablesResponse"));
        // Exactly one row must remain staged, and its LUWID must be u1.
        ResultSet staged = statement.executeQuery("SELECT LUWID FROM abst_address");
        assertTrue(staged.next() && "u1".equals(staged.getString(1)) && !staged.next());
        // Cleared before the mended u2 row is staged again.
        String cleared = call(TABLE_IMPORT, "clearExclusionTable", "");
        assertTrue(cleared, cleared.contains("<tns:clearExclusionTableResponse"));
        // Stages u2 again, with PublicID st:2 and the same RowNumber and LUWID as before.
        statement.executeUpdate("INSERT INTO abst_address (RowNumber, LUWID, PublicID, Retired, City, AddressLine1, Country)"
            + " VALUES (2, 'u2', 'st:2', 0, 'Shelbyville', '2 Oak St', 'US')");
        // Checks the staging tables and then loads them into the source tables. Zero errors means
        // both rows were loaded.
        String loaded = call(TABLE_IMPORT, "integrityCheckStagingTableContentsAndLoadSourceTables",
            "<clearErrorTable>true</clearErrorTable><populateExclusionTable>false</populateExclusionTable><estimates>false</estimates>"
            + "<allowRefs>false</allowRefs><threads>1</threads>");
        assertTrue(loaded, loaded.contains("<tns:numErrors>0</tns:numErrors>"));
      } finally {
        // Runs before the database connection closes and before the address query below, so that
        // query reads a server in MULTIUSER.
        call(SYSTEM_TOOLS, "setRunlevel", "<runLevel>MULTIUSER</runLevel>");
      }
      // Reads the loaded table. Ordered by PublicID, st:1 (Springfield) comes before st:2
      // (Shelbyville).
      ResultSet addresses = statement.executeQuery("SELECT PublicID, City FROM ab_address ORDER BY PublicID");
      assertTrue(addresses.next() && "Springfield".equals(addresses.getString(2)) && addresses.next()
          && "st:2".equals(addresses.getString(1)) && "Shelbyville".equals(addresses.getString(2)));
    }
    // Newest first: the load with no errors, the exclusion cleared, the excluded rows deleted, the exclusion populated, the
    // check that found the row with no public ID; the two refused ones never ended.
    String history = call(TABLE_IMPORT, "getLoadHistoryDownloadsInfo", "<n>0</n>");
    // (?s) lets .* cross line breaks, and [^<]* keeps each match inside one Entry. \\s* allows
    // whitespace between entries. {2} requires exactly two entries ending in NULL directly before
    // the closing return tag.
    assertTrue(history, history.matches("(?s).*<tns:Entry>Public ID: [^,]+, Load operation type: SOURCELOADED, Error count: 0, Start: [^,]+, End: [0-9][^<]*</tns:Entry>"
        + "\\s*<tns:Entry>Public ID: [^,]+, Load operation type: EXCLUSIONCLEARED, [^<]*End: [0-9][^<]*</tns:Entry>"
        + "\\s*<tns:Entry>Public ID: [^,]+, Load operation type: EXCLUDEDDELETED, [^<]*End: [0-9][^<]*</tns:Entry>"
        + "\\s*<tns:Entry>Public ID: [^,]+, Load operation type: EXCLUSIONPOP, [^<]*End: [0-9][^<]*</tns:Entry>"
        + "\\s*<tns:Entry>Public ID: [^,]+, Load operation type: INTEGRITYCHECKED, Error count: 1, Start: [^,]+, End: [0-9][^<]*</tns:Entry>"
        + "\\s*(<tns:Entry>[^<]*End: NULL</tns:Entry>\\s*){2}</tns:return>.*"));
  }

  @Test
  public void collectionsAndArraysOfBeansTravel() throws Exception {
    // The process names come back as an array of strings, one Entry element each.
    String names = call("gw/api/webservice/maintenanceTools/MaintenanceToolsImpl", "getValidBatchProcessNames", "");
    assertTrue(names, names.contains("<tns:Entry>ProcessCompletionMonitor</tns:Entry>"));
    // The work-queue status bean for UserException carries nested executors and hostname elements.
    String queue = call("gw/api/webservice/maintenanceTools/MaintenanceToolsImpl", "getWQueueStatus", "<q>UserException</q>");
    assertTrue(queue, queue.contains("<tns:executors>") && queue.contains("<tns:hostname>"));
    // The cluster state nests member beans, and the code UserException appears among them.
    String cluster = call(SYSTEM_TOOLS, "getClusterState", "");
    assertTrue(cluster, cluster.contains("<tns:members>") && cluster.contains("<tns:code>UserException</tns:code>"));
  }

  @Test
  public void csvOfImportedRecordsIsImportedBack() throws Exception {
    // Two roles are imported, turned into CSV and imported back with changed names.
    String xml = "<xmlData><![CDATA[<import><Role public-id=\"csv:role1\"><Name>Csv One</Name></Role>"
        + "<Role public-id=\"csv:role2\"><Name>Csv Two</Name></Role></import>]]></xmlData>";
    call(IMPORT, "importXmlData", xml);
    // Keeps only the CSV text inside tns:return.
    String csv = call(IMPORT, "xmlToCsv", xml).replaceAll("(?s).*<tns:return>(.*)</tns:return>.*", "$1");
    String flags = "<dataSet>0</dataSet><ignoreNullConstraintViolations>false</ignoreNullConstraintViolations><ignoreAllErrors>false</ignoreAllErrors>";
    // Replacing Csv with New changes both names, so csv:role2 comes back as New Two.
    String imported = call(IMPORT, "importCsvData", "<csvData>" + csv.replace("Csv", "New") + "</csvData>" + flags);
    assertTrue(imported, imported.contains("<tns:ok>true</tns:ok>") && imported.contains("<tns:count>2</tns:count>"));
    String found = call(EXTRACTION, "findEntityAndRenderWithTemplate",
        "<entityType>Role</entityType><publicID>csv:role2</publicID><params/><template>${entityRoot.Name}</template>");
    assertTrue(found, found.contains("<tns:return>New Two</tns:return>"));
    // Appends a Role row whose Name is empty. Name is required, so the import faults on csv:role3.
    String refused = call(IMPORT, "importCsvData", "<csvData>" + csv + "Role,0,csv:role3,\n</csvData>" + flags);
    assertTrue(refused, refused.contains("none was supplied on field 'Name' of entity 'Role' with ID 'csv:role3'"));
    // Swapping the data-set column 0 for x on csv:role1 makes the data set non-numeric.
    String noNumber = call(IMPORT, "importCsvData", "<csvData>" + csv.replace(",0,csv:role1", ",x,csv:role1") + "</csvData>" + flags);
    assertTrue(noNumber, noNumber.contains("Data set must be a number on entity 'Role' with ID 'csv:role1'"));
  }

  /**
   * Calls on this class's shared server.
   */
  private static String call(String service, String operation, String arguments) throws Exception {
    return call(server, service, operation, arguments);
  }

  /** Calls the operation over SOAP 1.2 as the unrestricted user; answers the response or the fault. */
  public static String call(ServerRun server, String service, String operation, String arguments) throws Exception {
    // The endpoint is /ws/ followed by the service path, e.g. /ws/gw/wsi/pl/DataChangeAPI.
    HttpURLConnection connection = (HttpURLConnection) server.url("/ws/" + service).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    // application/soap+xml is the SOAP 1.2 media type, which matches the envelope namespace
    // written below.
    connection.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8");
    // HTTP Basic: the base64 of user:password for the unrestricted user.
    connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("su:gw".getBytes(StandardCharsets.UTF_8)));
    try (OutputStream out = connection.getOutputStream()) {
      // The operation element declares a default namespace built from the service path, so the
      // unprefixed arguments fall into it too. The arguments are inserted as raw XML and must
      // already be escaped.
      out.write(("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><" + operation
          + " xmlns=\"http://elnovio.com/pl/ws/" + service + "\">" + arguments + "</" + operation + "></soap:Body></soap:Envelope>")
          .getBytes(StandardCharsets.UTF_8));
    }
    // A 200 answer is read from the input stream, and any other status, such as a SOAP fault, from
    // the error stream. Faults therefore come back as text for the assertions, instead of
    // getInputStream throwing an IOException.
    return ServerRun.read(connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream());
  }
}

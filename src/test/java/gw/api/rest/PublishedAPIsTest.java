/*
 * Exercises the REST APIs of one server started once for the class: server tools, database tools,
 * workflows, profilers, the API list and the framework's own error answers. Every request goes
 * through call, which adds the Basic credentials and a JSON body when one is given; body wraps
 * call and also requires a 2xx status. Some tests prepare data or cross-check results through the
 * SOAP services reached with PublishedServicesTest.call, and awaitState polls a work-item-set
 * state until its batch process completes. The tests share one server, so run levels, imported
 * records and profiler settings one test leaves behind are seen by the others.
 */
package gw.api.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;
import gw.api.webservice.PublishedServicesTest;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST APIs of published-apis.yaml on one running server, signed in with HTTP Basic as the unrestricted user: each
 * handler's operations answer through the swagger file that publishes them.
 */
public class PublishedAPIsTest {
  private static ServerRun _server;

  @BeforeClass
  public static void startServer() throws Exception {
    _server = ServerRun.start();
  }

  @AfterClass
  public static void stopServer() {
    _server.close();
  }

  @Test
  public void serverToolsAnswerInfoRunLevelAndLoggingLevels() throws Exception {
    String tools = "/rest/system/v1/server-tools";
    HttpResponse<String> version = call("GET", tools + "/version", null);
    // The header value is the failure message, so a failure shows the Content-Type actually sent;
    // a missing header becomes an empty string and fails.
    assertTrue(version.headers().firstValue("Content-Type").orElse(""), version.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
    assertTrue(version.body(), version.body().startsWith("{") && version.body().contains("\"platformVersion\":\"1.0.0\""));
    String info = body("GET", tools + "/server-info", null);
    assertTrue(info, info.contains("\"serverRoles\":{\"roles\":["));

    // Each PUT answers 204 with no body and the following GET must read back the level just set;
    // ending on multiuser leaves the server at its usual level for the other tests.
    assertEquals(204, call("PUT", tools + "/runlevel?level=daemons", null).statusCode());
    assertEquals("daemons", body("GET", tools + "/runlevel", null));
    assertEquals(204, call("PUT", tools + "/runlevel?level=multiuser", null).statusCode());
    assertEquals("multiuser", body("GET", tools + "/runlevel", null));

    // Both loggers are set in one PUT; the GET lists each with level before name, so the expected
    // fragments are ordered differently from the request.
    assertEquals(204, call("PUT", tools + "/loggers", "{\"loggers\":[{\"name\":\"Api\",\"level\":\"DEBUG\"},{\"name\":\"Plugin\",\"level\":\"WARN\"}]}").statusCode());
    String loggers = body("GET", tools + "/loggers", null);
    assertTrue(loggers, loggers.contains("{\"level\":\"DEBUG\",\"name\":\"Api\"}") && loggers.contains("{\"level\":\"WARN\",\"name\":\"Plugin\"}"));
  }

  @Test
  public void databaseToolsRunSubmittedConsistencyChecksAndZipTheRunsReport() throws Exception {
    String dbcc = "/rest/system/v0/db-tools/dbcc";
    // Submitting a check answers only the numeric id of the submitted work.
    assertTrue(body("POST", dbcc, "{\"tablesToCheck\":[\"ab_role\",\"ab_user\"]}").matches("\\d+"));
    // Waits for the run to finish because the pattern below needs the run's endTime.
    awaitState(dbcc + "/state");
    String runs = body("GET", dbcc, null);
    // Group 3 is the run's id; the two table groups accept ab_role and ab_user in either order in
    // the description.
    Matcher id = Pattern.compile("Tables:  ab_(role|user), ab_(role|user), Checks:  All.\",\"endTime\":\"[^\"]+\",\"id\":\"([^\"]+)\"").matcher(runs);
    assertTrue(runs, id.find());
    // A page past the end links back one page size.
    String pastTheEnd = body("GET", dbcc + "?pageSize=10&pageToken=50", null);
    // With pageSize 10 and pageToken 50 the prev link points at pageToken 40, one page back, and
    // is built on the server's absolute URL.
    assertTrue(pastTheEnd, pastTheEnd.contains("\"prev\":{\"href\":\"" + _server.url(dbcc) + "?pageSize=10&pageToken=40\"}"));
    HttpResponse<String> report = call("GET", dbcc + "/" + id.group(3) + "/report", null);
    assertEquals("application/zip", report.headers().firstValue("Content-Type").orElse(""));
    // A zip starts with the PK signature and stores entry names as plain bytes, so contains finds
    // each table's page in the body.
    assertTrue(report.body().startsWith("PK") && report.body().contains("_ab_role_execs.html") && report.body().contains("_ab_user_execs.html"));
    // An unknown check type is refused with the InvalidConsistencyCheckTypePassed key in the body;
    // only the body is checked, not the status.
    String wrongType = call("POST", dbcc, "{\"consistencyCheckTypesToCheck\":[\"NoSuchCheck\"]}").body();
    assertTrue(wrongType, wrongType.contains("Java.Web.ConsistencyCheck.InvalidConsistencyCheckTypePassed"));
  }

  @Test
  public void databaseToolsRunAStatisticsUpdate() throws Exception {
    String stats = "/rest/system/v0/db-tools/update-stats";
    // The POST answers 204 at once while the statistics run continues in the background, hence
    // awaitState.
    assertEquals(204, call("POST", stats + "?description=run", null).statusCode());
    awaitState(stats + "/state");
    // The result is cross-checked over SOAP by the batch process name DBStats, which must report
    // both complete and success.
    String status = PublishedServicesTest.call(_server, "gw/api/webservice/maintenanceTools/MaintenanceToolsImpl", "batchProcessStatusByName", "<processName>DBStats</processName>");
    assertTrue(status, status.contains("<tns:complete>true</tns:complete>") && status.contains("<tns:success>true</tns:success>"));
    assertEquals(204, call("DELETE", stats, null).statusCode());
  }

  @Test
  public void databaseToolsZipTheReportOfAFinishedLoad() throws Exception {
    String tableImport = "gw/api/webservice/tableImport/TableImportImpl";
    String systemTools = "gw/api/webservice/systemTools/SystemToolsImpl";
    // The staging table integrity check is run at the maintenance run level; the finally block
    // returns to multiuser even if the check throws, so later tests find the server as usual.
    PublishedServicesTest.call(_server, systemTools, "setRunlevel", "<runLevel>MAINTENANCE</runLevel>");
    try {
      PublishedServicesTest.call(_server, tableImport, "integrityCheckStagingTableContents",
          "<clearErrorTable>true</clearErrorTable><populateExclusionTable>false</populateExclusionTable><allowRefs>false</allowRefs><threads>1</threads>");
    } finally {
      PublishedServicesTest.call(_server, systemTools, "setRunlevel", "<runLevel>MULTIUSER</runLevel>");
    }
    String history = PublishedServicesTest.call(_server, tableImport, "getLoadHistoryDownloadsInfo", "<n>0</n>");
    // Group 1 is the load's public ID; the pattern picks an INTEGRITYCHECKED load with no errors
    // whose End starts with a digit, meaning it has finished.
    Matcher id = Pattern.compile("Public ID: ([^,]+), Load operation type: INTEGRITYCHECKED, Error count: 0, Start: [^,]+, End: [0-9]").matcher(history);
    assertTrue(history, id.find());
    // The public ID read from the SOAP load history is the path parameter of the REST report.
    HttpResponse<String> report = call("GET", "/rest/system/v0/db-tools/load-history/" + id.group(1) + "/report", null);
    assertEquals(report.body(), 200, report.statusCode());
    // The zip's pages: the steps, each step's operations, the staging table's integrity checks.
    assertTrue(report.body().startsWith("PK") && report.body().contains("LoadHistoryInfo/Steps_5.html")
        && report.body().contains("LoadHistoryInfo/Operations_of_step_INTEGRITYEXECUTED_3.html")
        && report.body().contains("LoadHistoryInfo/Details_of_table_abst_address_in_step_INTEGRITYEXECUTED_3.html")
        && report.body().contains("LoadHistoryInfo/Integrity_Checks__4.html"));
  }

  /** Waits until the work-item-set state the path answers is Completed (its batch process has ended). */
  private static void awaitState(String path) throws Exception {
    String state = "";
    // At most 100 tries 100 ms apart, about ten seconds, with the sleep before each read; the loop
    // stops as soon as the state reads Completed.
    for (int tries = 0; tries < 100 && !state.equals("Completed"); tries++) {
      Thread.sleep(100);
      state = body("GET", path, null);
    }
    // Fails with the last state read as the difference if the run did not complete within the
    // tries.
    assertEquals("Completed", state);
  }

  @Test
  public void workflowApiReadsSuspendsAndResumesAnImportedWorkflow() throws Exception {
    // Imports two workflows over SOAP: rest:wf1 active on step Review, and rest:wf2 completed with
    // no current step.
    PublishedServicesTest.call(_server, "gw/api/webservice/importTools/ImportToolsImpl", "importXmlData", "<xmlData><![CDATA[<import>"
        + "<Workflow public-id=\"rest:wf1\"><State>active</State><CurrentStep>Review</CurrentStep><ProcessVersion>1</ProcessVersion></Workflow>"
        + "<Workflow public-id=\"rest:wf2\"><State>completed</State><ProcessVersion>1</ProcessVersion></Workflow></import>]]></xmlData>");
    String workflows = "/rest/system/v1/workflow/workflows/";
    // No workflow definitions are configured, so no type has a process and no step offers a trigger.
    assertEquals("[]", body("GET", "/rest/system/v1/workflow/types", null));
    assertEquals("[]", body("GET", workflows + "rest:wf1/triggers", null));
    String read = body("GET", workflows + "rest:wf1/execution", null);
    assertTrue(read, read.contains("\"currentStep\":\"Review\"") && read.contains("\"status\":\"active\""));
    // Suspend answers the workflow with status suspended; resume must then make it active again
    // with its work item available.
    assertTrue(body("POST", workflows + "rest:wf1/suspend", null).contains("\"status\":\"suspended\""));
    String resumed = body("POST", workflows + "rest:wf1/resume", null);
    assertTrue(resumed, resumed.contains("\"status\":\"active\"") && resumed.contains("\"workItem\":\"available\""));
    String active = body("GET", workflows + "active", null);
    // Only rest:wf1 is active after the resume, so the count is 1.
    assertTrue(active, active.contains("\"count\":1,") && active.contains("\"id\":\"rest:wf1\""));
    String ofType = body("GET", workflows + "history?workflowType=Workflow", null);
    // The history filtered by type Workflow lists both the active and the completed workflow.
    assertTrue(ofType, ofType.contains("\"id\":\"rest:wf1\"") && ofType.contains("\"id\":\"rest:wf2\""));
    // Resuming the completed rest:wf2 is refused with 400, and an unknown public ID answers 404.
    assertEquals(400, call("POST", workflows + "rest:wf2/resume", null).statusCode());
    assertEquals(404, call("GET", workflows + "rest:none/execution", null).statusCode());
  }

  @Test
  public void profilersListTheirEntryPointsAndProfileARestCall() throws Exception {
    String profiler = "/rest/system/v1/server/profiler";
    // Each pair is a profiler area and a fragment its entry-point list must contain; pageSize 200
    // asks for a page large enough to hold the expected entry.
    String[][] entryPoints = {{"batchprocesses", "\"DBConsistencyCheck\""}, {"gosuservlets", "\"gw.api.logging.LogViewerServlet\""},
        {"messagedestinations", "\"Console\""}, {"rest", "ServerToolsAPIHandler#getVersion\""},
        {"startableservices", "\"FileIntegration\""}, {"webservices", "\"items\":["}, {"workqueues", "\"UserException\""}};
    for (String[] area : entryPoints) {
      String page = body("GET", profiler + "/" + area[0] + "/entrypoints?pageSize=200", null);
      assertTrue(area[0] + ": " + page, page.contains(area[1]));
    }

    // %23 is the URL-encoded #, which separates the handler class from its method in the entry
    // point's id.
    String config = profiler + "/rest/entrypoints/gw.api.rest.pl.system.v1.ServerToolsAPIHandler%23getVersion/config";
    // body only asserts that the PATCH answered 2xx; its response is not used.
    body("PATCH", config, "{\"profiling\":true}");
    assertTrue(body("GET", config, null).contains("\"profiling\":true"));
    // The profiled call's history is written after its answer.
    String history = "";
    // Up to 50 tries 200 ms apart, each making a fresh profiled call, until the history lists an
    // id.
    for (int tries = 0; tries < 50 && !history.contains("\"id\""); tries++) {
      call("GET", "/rest/system/v1/server-tools/version", null);
      Thread.sleep(200);
      history = body("GET", profiler + "/rest/history", null);
    }
    Matcher id = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(history);
    // The history entry records the profiled path with its HTTP method after #.
    assertTrue(history, id.find() && history.contains("\"httpPath\":\"/system/v1/server-tools/version#GET\""));
    // The entry downloads as a zip; once DELETE answers 204, reading the same id answers 404.
    assertTrue(body("GET", profiler + "/rest/history/" + id.group(1), null).startsWith("PK"));
    assertEquals(204, call("DELETE", profiler + "/rest/history/" + id.group(1), null).statusCode());
    assertEquals(404, call("GET", profiler + "/rest/history/" + id.group(1), null).statusCode());
  }

  @Test
  public void profilersLinkAProfiledSoapCallsAnalysis() throws Exception {
    // Imports over SOAP a web-service profiler configuration that turns profiling on for
    // SystemToolsImpl#getServerId with all extra tracing off and a threshold of 0.
    PublishedServicesTest.call(_server, "gw/api/webservice/importTools/ImportToolsImpl", "importXmlData", "<xmlData><![CDATA[<import>"
        + "<WSProfilerConfig public-id=\"rest:wsp1\"><EntryPoint>gw.api.webservice.systemTools.SystemToolsImpl#getServerId</EntryPoint>"
        + "<ProfilerEnabled>true</ProfilerEnabled><HiResClock>false</HiResClock><StackTraceTracking>false</StackTraceTracking>"
        + "<DiffDbmsCounters>false</DiffDbmsCounters><ExtendedQueryTracing>false</ExtendedQueryTracing>"
        + "<QueryOptimizerTracing>false</QueryOptimizerTracing><DbmsCounterThresholdMs>0</DbmsCounterThresholdMs></WSProfilerConfig></import>]]></xmlData>");
    String history = "";
    // Calls getServerId afresh on each try until a history entry carries a download link, up to 50
    // tries 200 ms apart.
    for (int tries = 0; tries < 50 && !history.contains("\"download\""); tries++) {
      PublishedServicesTest.call(_server, "gw/api/webservice/systemTools/SystemToolsImpl", "getServerId", "");
      Thread.sleep(200);
      history = body("GET", "/rest/system/v1/server/profiler/webservices/history", null);
    }
    // Group 1 keeps only the path from /rest/system/v1/server/profiler on, dropping the scheme and
    // host of the href, so body can fetch it through _server.
    Matcher download = Pattern.compile("\"download\":\\{\"href\":\"[^\"]*?(/rest/system/v1/server/profiler/[^\"]+)\"").matcher(history);
    assertTrue(history, download.find());
    assertTrue(download.group(1), body("GET", download.group(1), null).startsWith("PK"));
  }

  @Test
  public void profilersZipAProfiledWorkQueueTask() throws Exception {
    String workqueues = "/rest/system/v1/server/profiler/workqueues";
    // Turns profiling on for the UserException work queue's entry point.
    body("PATCH", workqueues + "/entrypoints/UserException/config", "{\"profiling\":true}");
    // The queue's workers read their profiler configuration when they start.
    assertEquals(204, call("PUT", "/rest/system/v1/server-tools/runlevel?level=maintenance", null).statusCode());
    assertEquals(204, call("PUT", "/rest/system/v1/server-tools/runlevel?level=multiuser", null).statusCode());
    // Starting the batch process gives the restarted workers a task to profile.
    PublishedServicesTest.call(_server, "gw/api/webservice/maintenanceTools/MaintenanceToolsImpl", "startBatchProcess", "<processName>UserException</processName>");
    String history = "";
    // Up to 100 tries 200 ms apart, about twenty seconds, until the entry point's history lists an
    // id.
    for (int tries = 0; tries < 100 && !history.contains("\"id\""); tries++) {
      Thread.sleep(200);
      history = body("GET", workqueues + "/entrypoints/UserException/history", null);
    }
    Matcher id = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(history);
    assertTrue(history, id.find());
    assertTrue(body("GET", workqueues + "/history/" + id.group(1), null).startsWith("PK"));
  }

  @Test
  public void apiListLinksEachPublishedApisDocs() throws Exception {
    String apis = body("GET", "/rest/apis/", null);
    for (String basePath : new String[] {"/apis", "/system/v1/server-tools", "/system/v0/db-tools", "/system/v1/server/profiler", "/system/v1/workflow"}) {
      // Each base path maps to an object holding that same basePath and a docs link to its
      // swagger.json under /rest on the server's absolute URL; /apis lists itself too.
      assertTrue(apis, apis.contains("\"" + basePath + "\":{\"basePath\":\"" + basePath + "\",\"docs\":\"" + _server.url("/rest" + basePath + "/swagger.json") + "\""));
    }
    String docs = body("GET", "/rest/system/v0/db-tools/swagger.json", null);
    // The db-tools swagger file must describe the dbcc report path and the DBCCBatch definition.
    assertTrue(docs, docs.contains("\"/dbcc/{id}/report\"") && docs.contains("\"DBCCBatch\""));
  }

  @Test
  public void theFrameworkAnswersA4xxForAWrongPathParameterOrBody() throws Exception {
    // An unknown tool path answers 404 with NotFoundException in the body.
    HttpResponse<String> wrongPath = call("GET", "/rest/system/v1/server-tools/no-such-tool", null);
    assertEquals(404, wrongPath.statusCode());
    assertTrue(wrongPath.body(), wrongPath.body().contains("NotFoundException"));
    // A runlevel PUT without the level query parameter answers 400 with
    // MissingRequiredQueryParameter.
    HttpResponse<String> missingParameter = call("PUT", "/rest/system/v1/server-tools/runlevel", null);
    assertEquals(400, missingParameter.statusCode());
    assertTrue(missingParameter.body(), missingParameter.body().contains("MissingRequiredQueryParameter"));
    // The string "no" for enabled is refused with 400 and WrongJsonType.
    HttpResponse<String> wrongBody = call("PUT", "/rest/system/v1/server-tools/intentional-logging", "{\"enabled\":\"no\"}");
    assertEquals(400, wrongBody.statusCode());
    assertTrue(wrongBody.body(), wrongBody.body().contains("WrongJsonType"));
  }

  private static String body(String method, String path, String json) throws Exception {
    HttpResponse<String> response = call(method, path, json);
    // Integer division by 100 turns any 2xx status into 2, so 200 and 204 both pass; the body is
    // the failure message.
    assertEquals(response.body(), 2, response.statusCode() / 100);
    return response.body();
  }

  /**
   * Each call builds a new HttpClient with the Basic credentials in the header, so nothing such as
   * a session cookie carries over between calls.
   */
  private static HttpResponse<String> call(String method, String path, String json) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(_server.url(path).toURI())
        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("su:gw".getBytes(StandardCharsets.UTF_8)));
    if (json != null) {
      request.header("Content-Type", "application/json");
    }
    // HttpRequest.Builder has no PATCH shortcut, so method names the verb for every request; a
    // null json sends an empty body.
    request.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
    // ISO-8859-1 maps every byte to one char, so zip downloads keep their PK signature and entry
    // names readable in the string.
    return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
  }
}

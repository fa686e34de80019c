package gw.api.webservice.maintenanceTools;

import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The maintenance tools service as the web-service servlet publishes it
 * (/ws/gw/api/webservice/maintenanceTools/MaintenanceToolsImpl): a batch process started through it runs on the
 * server and its process history answers its status.
 */
public class MaintenanceToolsImplTest {

  private static final String PATH = "/ws/gw/api/webservice/maintenanceTools/MaintenanceToolsImpl";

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
  public void startedBatchProcessRunsAndRecordsItsHistory() throws Exception {
    String status = completed("ProcessCompletionMonitor");
    assertTrue(status, status.contains("<tns:type>ProcessCompletionMonitor</tns:type>"));
    assertTrue(status, status.contains("<tns:complete>true</tns:complete>") && status.contains("<tns:success>true</tns:success>"));
    assertTrue(status, status.contains("<tns:opsCompleted>0</tns:opsCompleted>") && status.contains("<tns:failedOps>0</tns:failedOps>"));
  }

  /** A consistency check started with no parameters runs every check, on the configured number of threads. */
  @Test
  public void consistencyCheckStartedWithNoParametersRunsTheChecks() throws Exception {
    int logged = server.log().length();
    String status = completed("DBConsistencyCheck");
    assertTrue(status, status.contains("<tns:success>true</tns:success>"));
    String log = server.log().substring(logged);
    Matcher run = Pattern.compile("(\\d+) database consistency checks being run using (\\d+) threads").matcher(log);
    assertTrue(log, run.find());
    assertTrue(log, Integer.parseInt(run.group(1)) > 0 && Integer.parseInt(run.group(2)) > 0);
    assertTrue(log, log.contains(run.group(1) + " checks ran successfully"));
  }

  /** Starts the batch process over SOAP and follows its status by its process ID until it completes; answers the status. */
  private static String completed(String processName) throws Exception {
    String started = call(server, "startBatchProcess", "<processName>" + processName + "</processName>");
    Matcher pid = Pattern.compile("<tns:pid>(\\d+)</tns:pid>").matcher(started);
    assertTrue(started, pid.find());
    String status = "";
    long deadline = System.currentTimeMillis() + 30000;
    while (!status.contains("<tns:complete>true</tns:complete>") && System.currentTimeMillis() < deadline) {
      Thread.sleep(500);
      status = call(server, "batchProcessStatusByID", "<pid><pid>" + pid.group(1) + "</pid></pid>");
    }
    return status;
  }

  /** Calls the operation over SOAP 1.2, signed in with HTTP Basic as the unrestricted user; answers the response. */
  public static String call(ServerRun server, String operation, String arguments) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) server.url(PATH).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8");
    connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("su:gw".getBytes(StandardCharsets.UTF_8)));
    try (OutputStream out = connection.getOutputStream()) {
      out.write(("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
          + "<" + operation + " xmlns=\"http://elnovio.com/pl/ws" + PATH.substring("/ws".length()) + "\">" + arguments
          + "</" + operation + "></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }
    if (connection.getResponseCode() != 200) {
      throw new AssertionError(connection.getResponseCode() + " " + ServerRun.read(connection.getErrorStream()));
    }
    return ServerRun.read(connection.getInputStream());
  }
}

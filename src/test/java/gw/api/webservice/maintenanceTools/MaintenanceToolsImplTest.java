package gw.api.webservice.maintenanceTools;

import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The maintenance tools service as the web-service servlet publishes it
 * (/ws/gw/api/webservice/maintenanceTools/MaintenanceToolsImpl): a batch process started through it runs on the
 * server and its process history answers its status.
 */
public class MaintenanceToolsImplTest {

  private static final String PATH = "/ws/gw/api/webservice/maintenanceTools/MaintenanceToolsImpl";

  @Test
  public void startedBatchProcessRunsAndRecordsItsHistory() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      String started = call(server, "startBatchProcess", "<processName>ProcessCompletionMonitor</processName>");
      Matcher pid = Pattern.compile("<tns:pid>(\\d+)</tns:pid>").matcher(started);
      assertTrue(started, pid.find());

      String status = "";
      long deadline = System.currentTimeMillis() + 30000;
      while (!status.contains("<tns:complete>true</tns:complete>") && System.currentTimeMillis() < deadline) {
        Thread.sleep(500);
        status = call(server, "batchProcessStatusByID", "<pid><pid>" + pid.group(1) + "</pid></pid>");
      }
      assertTrue(status, status.contains("<tns:type>ProcessCompletionMonitor</tns:type>"));
      assertTrue(status, status.contains("<tns:complete>true</tns:complete>") && status.contains("<tns:success>true</tns:success>"));
      assertTrue(status, status.contains("<tns:opsCompleted>0</tns:opsCompleted>") && status.contains("<tns:failedOps>0</tns:failedOps>"));
    }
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

package com.elnovio.pl.system.workqueue;

import static org.junit.Assert.assertEquals;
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
 * The UserException work queue in the running server: its writer, started through the maintenance tools service,
 * writes one work item per user, and the worker that work-queue.xml gives the queue processes each of them with the
 * user exception plug-in, so that no item is left available, checked out or failed.
 */
public class WorkQueueServerTest {

  private static final String PATH = "/ws/gw/api/webservice/maintenanceTools/MaintenanceToolsImpl";
  private static final Pattern PROCESSED =
      Pattern.compile("Work item processed \\{type=UserException, elapsedTime=\\d+ ms, error=null, failed=false\\}");

  @Test
  public void writerWritesAnItemPerUserAndTheWorkerProcessesEach() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      String started = call(server, "startBatchProcess", "<processName>UserException</processName>");
      assertTrue(started, started.contains("<tns:pid>"));

      String status = "";
      long deadline = System.currentTimeMillis() + 30000;
      while (!status.contains("<tns:complete>true</tns:complete>") && System.currentTimeMillis() < deadline) {
        Thread.sleep(500);
        status = call(server, "batchProcessStatusByName", "<processName>UserException</processName>");
      }
      assertTrue(status, status.contains("<tns:success>true</tns:success>") && status.contains("<tns:failedOps>0</tns:failedOps>"));
      Matcher written = Pattern.compile("<tns:opsCompleted>(\\d+)</tns:opsCompleted>").matcher(status);
      assertTrue(status, written.find());
      int items = Integer.parseInt(written.group(1));
      assertTrue("the writer wrote no item: " + status, items > 0);

      int processed = 0;
      String active = "";
      while (System.currentTimeMillis() < deadline) {
        processed = count(PROCESSED, server.log());
        active = call(server, "getNumActiveWorkItems", "<queueName>UserException</queueName>");
        if (processed == items && active.contains("<tns:return>0</tns:return>")) {
          break;
        }
        Thread.sleep(500);
      }
      assertEquals(items, processed);
      assertTrue(active, active.contains("<tns:return>0</tns:return>"));
    }
  }

  private static int count(Pattern pattern, String text) {
    int count = 0;
    for (Matcher matcher = pattern.matcher(text); matcher.find(); ) {
      count++;
    }
    return count;
  }

  /** Calls the operation over SOAP 1.2, signed in with HTTP Basic as the unrestricted user; answers the response. */
  private static String call(ServerRun server, String operation, String arguments) throws Exception {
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
    assertEquals(200, connection.getResponseCode());
    return ServerRun.read(connection.getInputStream());
  }
}

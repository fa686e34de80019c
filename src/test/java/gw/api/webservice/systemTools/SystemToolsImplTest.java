/*
 * Starts a fresh server in each test and posts the getServerId SOAP 1.2 request to the system
 * tools endpoint. One test sends the unrestricted user's HTTP Basic credentials, the other sends
 * none. callGetServerId only builds and sends the request, then returns the connection, leaving
 * each test to read the status and body from the stream that fits it.
 */
package gw.api.webservice.systemTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * The system tools service as the web-service servlet publishes it (/ws/gw/api/webservice/systemTools/SystemToolsImpl):
 * a SOAP 1.2 call of an operation, which only a signed-in user with the SOAP administration permission may make.
 */
public class SystemToolsImplTest {

  @Test
  public void answersTheServerIdToTheUnrestrictedUser() throws Exception {
    // try-with-resources closes this test's own server even when an assertion fails.
    try (ServerRun server = ServerRun.start()) {
      HttpURLConnection connection = callGetServerId(server, "su:gw");

      assertEquals(200, connection.getResponseCode());
      String answer = ServerRun.read(connection.getInputStream());
      // The answer carries the server ID local as its return value.
      assertTrue(answer, answer.contains("getServerIdResponse") && answer.contains(">local</tns:return>"));
    }
  }

  @Test
  public void refusesACallWithoutCredentials() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      // Passing null leaves out the Authorization header altogether.
      HttpURLConnection connection = callGetServerId(server, null);

      // Missing credentials come back as status 500 with the fault text. It is read from the error
      // stream, because the input stream throws for this status.
      assertEquals(500, connection.getResponseCode());
      String fault = ServerRun.read(connection.getErrorStream());
      assertTrue(fault, fault.contains("This webservice call requires authentication") && !fault.contains("getServerIdResponse"));
    }
  }

  /** POSTs getServerId, with HTTP Basic credentials ("user:password") when there are some. */
  private static HttpURLConnection callGetServerId(ServerRun server, String credentials) throws Exception {
    // The connection is returned unread, so the status code is fetched only when a test asks for
    // it.
    HttpURLConnection connection = (HttpURLConnection) server.url("/ws/gw/api/webservice/systemTools/SystemToolsImpl").openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8");
    if (credentials != null) {
      connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }
    try (OutputStream out = connection.getOutputStream()) {
      // getServerId takes no arguments, so its element is empty.
      out.write(("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
          + "<getServerId xmlns=\"http://elnovio.com/pl/ws/gw/api/webservice/systemTools/SystemToolsImpl\"/>"
          + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }
    return connection;
  }
}

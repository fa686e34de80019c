package gw.api.rest.pl.system.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * The server tools REST API as the REST servlet publishes it from published-apis.yaml: a GET of the server's
 * versions, signed in with HTTP Basic as the unrestricted user, answers them as a JSON object.
 */
public class ServerToolsAPIHandlerTest {

  @Test
  public void answersTheVersionsAsJson() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      HttpURLConnection connection = (HttpURLConnection) server.url("/rest/system/v1/server-tools/version").openConnection();
      connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("su:gw".getBytes(StandardCharsets.UTF_8)));

      assertEquals(200, connection.getResponseCode());
      assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/json"));
      String answer = ServerRun.read(connection.getInputStream());
      assertTrue(answer, answer.startsWith("{") && answer.contains("\"platformVersion\":\"1.0.0\""));
    }
  }
}

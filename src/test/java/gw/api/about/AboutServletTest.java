package gw.api.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * The about servlet of the running server answers the versions to a user signed in with HTTP Basic, and
 * refuses a request without credentials or one that signs out.
 */
public class AboutServletTest {

  @Test
  public void answersTheVersionsToASignedInUserOnly() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      HttpURLConnection connection = (HttpURLConnection) server.url("/about").openConnection();
      connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("su:gw".getBytes(StandardCharsets.UTF_8)));
      assertEquals(200, connection.getResponseCode());
      String answer = ServerRun.read(connection.getInputStream());
      assertTrue(answer, answer.contains("\"PlatformVersion\":\"1.0.0\"") && answer.contains("\"DatamodelVersion\""));

      assertEquals(401, ((HttpURLConnection) server.url("/about").openConnection()).getResponseCode());
      // _logout_ ends the caller's session, of which a Basic caller has none, and answers 401.
      assertEquals(401, ((HttpURLConnection) server.url("/about?_logout_=1").openConnection()).getResponseCode());
    }
  }
}

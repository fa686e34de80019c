package com.elnovio.commons.jetty;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the server with the launcher in its own JVM on a new database, waits until the ping
 * servlet answers MULTIUSER and the log says the server is ready, and stops the server through the
 * stop port (the stop command ends that JVM; one with another key leaves it running).
 */
public class GWServerJettyServerMainTest {

  @Test
  public void startsToMultiuserServesAndStopsOnStopCommand() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      String ping = server.get("/ping?v=2");
      assertTrue(ping, ping.contains("\"runLevelName\": \"MULTIUSER\""));
      assertTrue(server.log().contains("***** Elnovio ready *****"));

      server.sendStop("wrong");
      Thread.sleep(1000);
      assertTrue("a wrong stop key stopped the server", server.process().isAlive());
      assertTrue(server.get("/ping?v=2").contains("MULTIUSER"));

      assertEquals(0, server.stop());
      assertTrue(server.log().contains("***** Elnovio successfully shut down *****"));
    }
  }
}

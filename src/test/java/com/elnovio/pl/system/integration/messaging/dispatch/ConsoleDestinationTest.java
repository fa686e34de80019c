package com.elnovio.pl.system.integration.messaging.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import org.junit.Test;

/**
 * The messaging engine starts the console destination of config/messaging/messaging-config.xml, and its writer
 * keeps polling for the destination's messages (each poll asks the product's messaging helper for the primary
 * object column) instead of suspending the destination.
 */
public class ConsoleDestinationTest {

  @Test
  public void consoleDestinationWriterPollsWithoutSuspending() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      // The destination polls once a second; a writer that fails suspends the destination on its first poll.
      Thread.sleep(3000);
      String log = server.log();

      assertTrue(log, log.contains("Started writer thread for destination: 1"));
      assertTrue(log, log.contains("Destination: 1 started"));
      assertFalse(log, log.contains("Destination suspended"));
      assertEquals(0, server.stop());
    }
  }
}

package com.elnovio.pl.integration.inbound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * In the server: the file integration of inbound-integration-config.xml, whose work agent the
 * server's OSGi services configure and the plugin FileIntegration starts, takes a file dropped in
 * its incoming folder (under the folder the server runs in), hands each line to its handler plugin
 * FileIntegrationLogger, which logs it, and moves the file to the done folder.
 */
public class InboundFileIntegrationServerTest {

  @Test
  public void handsEachLineOfADroppedFileToTheHandlerAndMovesTheFileToDone() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      // ServerRun starts the server in a fresh folder of its own: the folder its process runs in.
      Path serverDir = Files.readSymbolicLink(Paths.get("/proc", String.valueOf(server.process().pid()), "cwd"));
      Path inbound = serverDir.resolve("work/inbound");
      // Written beside the folder, then moved in, so the integration never sees half a file.
      Path file = Files.write(serverDir.resolve("lines.txt"), Arrays.asList("first line", "second line"), StandardCharsets.UTF_8);
      Files.move(file, inbound.resolve("incoming/lines.txt"));

      for (int i = 0; i < 300 && !Files.exists(inbound.resolve("done/lines.txt")); i++) {
        Thread.sleep(100);
      }

      assertTrue(Files.exists(inbound.resolve("done/lines.txt")));
      assertFalse(Files.exists(inbound.resolve("incoming/lines.txt")));
      String log = server.log();
      assertTrue(log, log.contains("FileIntegrationLogger: process(): first line"));
      assertTrue(log, log.contains("FileIntegrationLogger: process(): second line"));
      // Stopped, not only closed, so the server also stops its OSGi framework and removes its storage.
      server.stop();
    }
  }
}

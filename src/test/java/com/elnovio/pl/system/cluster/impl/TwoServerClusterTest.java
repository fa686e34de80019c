package com.elnovio.pl.system.cluster.impl;

import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two servers of this machine on one database (H2's base directory shared, the database opened with
 * AUTO_SERVER), clustering on: each finds the other's member row, and the first hears the second
 * join and leave over the broadcast transport of the plug-in registry (Redis on this machine).
 */
public class TwoServerClusterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void serversOnOneDatabaseSeeEachOther() throws Exception {
    String database = "-Dh2.baseDir=" + tmp.getRoot().getAbsolutePath();
    try (ServerRun first = ServerRun.start(database, "-Dgw.config.ClusteringEnabled=true",
        "-Dgw.serverid=node1#ui,batch,messaging,workqueue,scheduler")) {
      assertTrue(first.log(), first.get("/ping?v=2").contains("\"MULTIUSER\""));
      try (ServerRun second = ServerRun.start(database, "-Dgw.config.ClusteringEnabled=true", "-Dgw.serverid=node2#ui")) {
        assertTrue(second.log(), second.get("/ping?v=2").contains("\"MULTIUSER\""));
        assertTrue(second.log(), second.log().contains("Members joined the cluster: node1 "));
        waitForLog(first, "Members joined the cluster: node2 ");
        second.stop();
      }
      waitForLog(first, "Members left the cluster: node2 ");
      first.stop();
    }
  }

  private static void waitForLog(ServerRun server, String line) throws Exception {
    long deadline = System.currentTimeMillis() + 30000;
    while (!server.log().contains(line)) {
      assertTrue(server.log(), System.currentTimeMillis() < deadline);
      Thread.sleep(200);
    }
  }
}

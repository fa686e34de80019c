package com.elnovio.pl.system.scheduler;

import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import gw.api.webservice.maintenanceTools.MaintenanceToolsImplTest;

import org.junit.Test;

/**
 * The scheduler of a running server starts a batch process on the cron schedule the maintenance tools service gave
 * it, once the initial delay of the schedule file (a minute) has passed, and again on each later time of the cron.
 */
public class DistributedSchedulerTest {

  private static final String STARTED = "Batch process started {type=ProcessCompletionMonitor";

  @Test
  public void startsTheProcessOnItsCron() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      String changed = MaintenanceToolsImplTest.call(server, "changeSchedule",
          "<processName>ProcessCompletionMonitor</processName><cronStr>0/2 * * * * ?</cronStr>");
      assertTrue(changed, changed.contains("xsi:nil=\"true\""));

      long deadline = System.currentTimeMillis() + 120000;
      while (!startedTwice(server.log()) && System.currentTimeMillis() < deadline) {
        Thread.sleep(1000);
      }
      String log = server.log();
      assertTrue(log, startedTwice(log));
      String status = MaintenanceToolsImplTest.call(server, "batchProcessStatusByName", "<processName>ProcessCompletionMonitor</processName>");
      assertTrue(status, status.contains("<tns:success>true</tns:success>"));
    }
  }

  private static boolean startedTwice(String log) {
    return log.indexOf(STARTED) != log.lastIndexOf(STARTED);
  }
}

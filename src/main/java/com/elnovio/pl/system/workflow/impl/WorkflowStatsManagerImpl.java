/*
 * Collects per-step workflow timing statistics in memory and periodically saves them as
 * WorkflowStepStats rows. Each reportStepDetail call adds one execution to the group for its step
 * name, workflow type and process version. start reads the interval from configuration and, when
 * it is positive, schedules a daemon timer whose task calls writeStats. writeStats commits one row
 * per group for the span from startTime to now, then empties the groups and moves startTime
 * forward; stop cancels the timer and writes what remains. reportStepDetail and writeStats share
 * the map and both synchronize on the manager.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workflow.WorkflowStatsManager;

import entity.WorkflowStepStats;

import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

import typekey.Workflow;

public class WorkflowStatsManagerImpl implements WorkflowStatsManager {

  private Timer timer;
  /**
   * Replaced by a new empty map after every write.
   */
  private Map statsByStepKey;  // StepKey --> Stats
  /**
   * Start of the current reporting interval; it becomes the end time of each write.
   */
  private Date startTime;

  /**
   * The only way to build an instance, since the constructor is private; the stats map exists only
   * after this method assigns it.
   */
  public static WorkflowStatsManagerImpl init() {
    WorkflowStatsManagerImpl statsManager = new WorkflowStatsManagerImpl();
    PLDependencies.setWorkflowStatsManager(statsManager);
    statsManager.statsByStepKey = new HashMap();
    return statsManager;
  }

  private WorkflowStatsManagerImpl() {
  }

  public synchronized void reportStepDetail(String stepName, Workflow workflowType, int processVersion,
                                            long execTime, long elapsedTime) {
    // Equality uses all three fields, so the same step under another process version gets its own
    // Stats entry.
    StepKey stepKey = new StepKey(stepName, workflowType, processVersion);
    Stats stats = (Stats) statsByStepKey.get(stepKey);
    if (stats == null) {
      stats = new Stats();
      statsByStepKey.put(stepKey, stats);
    }
    stats.execStats.addValue(execTime);
    stats.elapsedStats.addValue(elapsedTime);
    stats.count++;
  }

  public void start() throws Exception {
    startTime = PLDependencies.getSystemClock().getDateTime();

    // pick up write interval from config
    long writeInterval = PLConfigParameters.WorkflowStatsIntervalMins.getValue().intValue();

    // A zero or negative interval leaves timer null, so stop later writes nothing.
    if (writeInterval > 0) {
      PLLoggerCategory.SERVER_WORKFLOW.info("Starting workflow stats writer with interval " +
              writeInterval + " minutes.");

      timer = new Timer("WorkflowStatsTimer", true);
      TimerTask task = new WriteStatsTimerTask();
      // Minutes become milliseconds: an interval of 15 gives a first write after 900000 ms, then
      // one every 900000 ms.
      timer.scheduleAtFixedRate(task, writeInterval * 60000, writeInterval * 60000);
    } else {
      PLLoggerCategory.SERVER_WORKFLOW.info("Workflow stats writer disabled.  Set parameter WorkflowStatsIntervalMins to enable");
    }

  }

  public void stop() throws Exception {
    if (timer != null) {
      PLLoggerCategory.SERVER_WORKFLOW.info("Shutting down workflow stats writer and writing final stats rows.");

      // Cancelling first prevents further scheduled runs; the following write flushes everything
      // gathered since the last one.
      timer.cancel();

      // immediately write last remaining stats
      writeStats();
    }
  }

  /**
   * Moves only the interval start; accumulated stats are kept and reported as covering the span
   * from this new start.
   */
  public void startNewInterval() {
    startTime = PLDependencies.getSystemClock().getDateTime();
  }

  synchronized void writeStats() {
    // All rows of one write go into this bundle and are committed together after the loop.
    Bundle bundle = new EntityBundleImpl();

    Date endTime = PLDependencies.getSystemClock().getDateTime();

    // write rows and discard stats (reset counters in effect)
    Iterator i = statsByStepKey.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry) i.next();
      StepKey stepKey = (StepKey) entry.getKey();
      Stats stats = (Stats) entry.getValue();

      WorkflowStepStats stepStats = new WorkflowStepStats(bundle);
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setStepName(stepKey.stepName);
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setWorkflowType(stepKey.workflowType);
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setProcessVersion(stepKey.processVersion);
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setStartTime(startTime);
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setEndTime(endTime);
      stepStats.setServerID(PLDependencies.getEnvironment().getServerId());
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setExecutions(stats.count);
      // SummaryStatistics returns doubles and the cast truncates, e.g. a mean of 12.7 ms is stored
      // as 12; a group with one value has a standard deviation of 0.
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setExecTimeMin((long) stats.execStats.getMin());
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setexecTimeMax((long) stats.execStats.getMax());
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setExecTimeMean((long) stats.execStats.getMean());
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setExecTimeStdDev((long) stats.execStats.getStandardDeviation());

      InternalMethods.asWorkflowStepStatsInternal(stepStats).setElapsedTimeMin((long) stats.elapsedStats.getMin());
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setElapsedTimeMax((long) stats.elapsedStats.getMax());
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setElapsedTimeMean((long) stats.elapsedStats.getMean());
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setElapsedTimeStdDev((long) stats.elapsedStats.getStandardDeviation());
    }
    // If commit throws, the map and startTime are left as they were, so the next write retries the
    // same statistics.
    bundle.commit();

    PLLoggerCategory.SERVER_WORKFLOW.info("Workflow stats writer wrote " + statsByStepKey.size() +
        " rows (from " + startTime + " to " + endTime + ")");

    // reset stats but remember where we left off in time
    statsByStepKey = new HashMap();
    startTime = endTime;
  }

  /**
   * Map key combining step name, workflow type and process version; equals and hashCode both use
   * all three fields, and a null name or type makes hashCode throw.
   */
  private static class StepKey {

    private String stepName;
    private Workflow workflowType;
    private int processVersion;

    public StepKey(String stepName, Workflow workflowType, int processVersion) {
      this.stepName = stepName;
      this.workflowType = workflowType;
      this.processVersion = processVersion;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if ((o == null) || (getClass() != o.getClass())) {
        return false;
      }

      StepKey stepKey = (StepKey) o;

      if (processVersion != stepKey.processVersion) {
        return false;
      }
      if (!stepName.equals(stepKey.stepName)) {
        return false;
      }
      if (!workflowType.equals(stepKey.workflowType)) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result = stepName.hashCode();
      result = (31 * result) + workflowType.hashCode();
      result = (31 * result) + processVersion;
      return result;
    }
  }

  /**
   * Running figures for one key; every report adds one value to each SummaryStatistics and
   * increments count, so each Stats holds at least one value.
   */
  private static class Stats {

    public SummaryStatistics execStats = new SummaryStatistics();
    public SummaryStatistics elapsedStats = new SummaryStatistics();
    public int count = 0;         // number of times this step executed
  }

  private class WriteStatsTimerTask extends TimerTask {

    public void run() {
      Thread.currentThread().setName("WorkflowStatsTimer");
      // Catching Throwable keeps a failed write from ending the Timer thread, which would stop all
      // later scheduled writes.
      try {
        writeStats();

      } catch (Throwable e) {
        PLLoggerCategory.SERVER_WORKFLOW.error("Workflow stats writer threw exception", e);
      }
    }
  }

}

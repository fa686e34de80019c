/*
 * Collects per-step workflow timings in memory and periodically saves them as WorkflowStepStats
 * rows. Callers report each step's execution and elapsed times through reportStepDetail, which
 * groups them by step name, workflow type and process version. start records the interval start
 * and, when the configured interval is positive, schedules a daemon timer that calls writeStats.
 * writeStats commits one row per key, replaces the map with an empty one and starts the next
 * interval at its own end time. stop cancels the timer and flushes one last time. reportStepDetail
 * and writeStats are both synchronized on the instance, so reports and flushes never interleave.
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
   * Maps StepKey to Stats. After each successful write it is replaced by a new empty map rather
   * than cleared.
   */
  private Map statsByStepKey;
  /**
   * Start of the current reporting interval; written into every row and moved to each write's end
   * time.
   */
  private Date startTime;

  /**
   * Registers the new instance with PLDependencies and gives it an empty map; start must still be
   * called before timed writes begin.
   */
  public static WorkflowStatsManagerImpl init() {
    WorkflowStatsManagerImpl statsManager = new WorkflowStatsManagerImpl();
    PLDependencies.setWorkflowStatsManager(statsManager);
    statsManager.statsByStepKey = new HashMap();
    return statsManager;
  }

  private WorkflowStatsManagerImpl() {
  }

  /**
   * Report a new set of step performance summary statistics.  Each
   * stats record will aggregate these additional statistics.
   *
   * @param stepName      The name of the step
   * @param workflowType  The workflow type
   * @param processVersion  The process version
   * @param execTime      execution time in that step
   * @param elapsedTime   elapsed time for that step
   */
  public synchronized void reportStepDetail(String stepName, Workflow workflowType,
    int processVersion, long execTime, long elapsedTime) {
    // Keys are equal when name, type and version are equal, so repeated reports for one step share
    // a Stats record. For example, exec times 10 and 30 give min 10, max 30 and mean 20.
    StepKey stepKey = new StepKey(stepName, workflowType, processVersion);
    Stats stats = (Stats) statsByStepKey.get(stepKey);
    if (stats == null) {
      stats = new Stats();
      statsByStepKey.put(stepKey, stats);
    }
    stats.execStats.addValue(execTime);
    stats.elapsedStats.addValue(elapsedTime);
    // Counts the reports for this key; it is written as the executions column.
    stats.count++;
  }

  public void start () throws Exception {
    // The interval start is set even when writing is disabled.
    startTime = PLDependencies.getSystemClock().getDateTime();
    long writeInterval = PLConfigParameters.WorkflowStatsIntervalMins.getValue();
    // A value of zero or less disables the writer and leaves timer null, so stop then does
    // nothing.
    if (writeInterval > 0) {
      PLLoggerCategory.SERVER_WORKFLOW.info("Starting workflow stats writer with interval " + writeInterval + " minutes.");
      timer = new Timer("WorkflowStatsTimer", true);
      TimerTask task = new WriteStatsTimerTask();
      // Minutes are converted to milliseconds: 15 gives 900000 ms for both the first delay and the
      // period, so the first write happens one full interval after start.
      timer.scheduleAtFixedRate(task, writeInterval * 60 * 1000, writeInterval * 60 * 1000);
    } else {
      PLLoggerCategory.SERVER_WORKFLOW.info("Workflow stats writer disabled.  Set parameter WorkflowStatsIntervalMins to enable");
    }
  }

  public void stop () throws Exception {
    if (timer != null) {
      PLLoggerCategory.SERVER_WORKFLOW.info("Shutting down workflow stats writer and writing final stats rows.");
      // Cancelling stops future runs before the final flush. A run already in progress is not
      // interrupted, but because writeStats is synchronized it cannot overlap this flush.
      timer.cancel();
      writeStats();
    }
  }

  /**
   * Only moves the interval start. Stats already gathered are kept and will be labelled with the
   * new start.
   */
  public void startNewInterval () {
    startTime = PLDependencies.getSystemClock().getDateTime();
  }

  synchronized void writeStats () {
    // All rows of one flush share one bundle and are committed together.
    Bundle bundle = new EntityBundleImpl();
    // The same end time goes on every row and becomes the next interval's start.
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    for (Iterator i = statsByStepKey.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      StepKey stepKey = (StepKey) entry.getKey();
      Stats stats = (Stats) entry.getValue();

      WorkflowStepStats stepStats = new WorkflowStepStats(bundle);
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setStepName(stepKey.stepName);
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setWorkflowType(stepKey.workflowType);
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setProcessVersion(new Integer(stepKey.processVersion));
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setStartTime(startTime);
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setEndTime(endTime);
      stepStats.setServerID(PLDependencies.getEnvironment().getServerId());
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setExecutions(new Integer(stats.count));
      // SummaryStatistics returns doubles, and each is truncated toward zero, so a mean of 20.7 ms
      // is stored as 20. Every entry holds at least one value, because a Stats record is only
      // created by a report.
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setExecTimeMin(new Long(new Double(stats.execStats.getMin()).longValue()));
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setexecTimeMax(new Long(new Double(stats.execStats.getMax()).longValue()));
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setExecTimeMean(new Long(new Double(stats.execStats.getMean()).longValue()));
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setExecTimeStdDev(new Long(new Double(stats.execStats.getStandardDeviation()).longValue()));
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setElapsedTimeMin(new Long(new Double(stats.elapsedStats.getMin()).longValue()));
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setElapsedTimeMax(new Long(new Double(stats.elapsedStats.getMax()).longValue()));
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setElapsedTimeMean(new Long(new Double(stats.elapsedStats.getMean()).longValue()));
      InternalMethods.asWorkflowStepStatsInternal(stepStats).setElapsedTimeStdDev(new Long(new Double(stats.elapsedStats.getStandardDeviation()).longValue()));
    }
    // If the commit throws, the map and startTime stay unchanged, so the same data is written
    // again on the next run.
    bundle.commit();
    PLLoggerCategory.SERVER_WORKFLOW.info("Workflow stats writer wrote " + statsByStepKey.size() + " rows (from " + startTime + " to " + endTime + ")");

    // A new map is installed rather than the old one being cleared.
    statsByStepKey = new HashMap();
    startTime = endTime;
  }

  private class WriteStatsTimerTask extends TimerTask {
    public void run() {
      Thread.currentThread().setName("WorkflowStatsTimer");
      // Catches everything so a failed write is only logged. An exception escaping a TimerTask
      // would end the Timer thread and stop all later writes.
      try {
        writeStats();
      } catch (Throwable e) {
        PLLoggerCategory.SERVER_WORKFLOW.error("Workflow stats writer threw exception", e);
      }
    }
  }

  /**
   * Accumulates one step's timing samples; it is only changed inside synchronized
   * reportStepDetail.
   */
  private static class Stats {
    public SummaryStatistics execStats = SummaryStatistics.newInstance();
    public SummaryStatistics elapsedStats = SummaryStatistics.newInstance();
    public int count = 0;
  }

  /**
   * Map key for the stats map. equals and hashCode both use all three fields, and both dereference
   * stepName and workflowType, so these must be non-null.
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

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      StepKey stepKey = (StepKey) o;

      if (processVersion != stepKey.processVersion) return false;
      if (!stepName.equals(stepKey.stepName)) return false;
      if (!workflowType.equals(stepKey.workflowType)) return false;

      return true;
    }

    public int hashCode() {
      int result;
      result = stepName.hashCode();
      result = 31 * result + workflowType.hashCode();
      result = 31 * result + processVersion;
      return result;
    }
  }
}

/*
 * Collects per-step workflow timing samples in memory and periodically persists them as step-stats
 * entities. reportStepDetail groups each sample by step name, workflow type and process version,
 * and feeds execution and elapsed times into running summary statistics. start records the
 * interval start and, when the configured interval in minutes is positive, schedules a daemon
 * timer that calls writeStats at that fixed rate; stop cancels the timer and flushes once more.
 * writeStats creates one row per key with min, max, mean and standard deviation truncated to long,
 * and commits them in one bundle. It then resets the map and moves the interval start forward to
 * the write time. reportStepDetail and writeStats both synchronize on the manager, so samples are
 * not added while a flush reads the map.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.workflow.WorkflowStatsManager;
import com.elnovio.pl.system.workflow.WorkflowStepStats;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;

import gw.api.system.PLConfigParameters;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

public class WorkflowStatsManagerImpl implements WorkflowStatsManager {

  private Timer timer;
  /**
   * Keyed by StepKey with Stats values; replaced by a new empty map after each successful write,
   * so it holds only samples taken since the current interval start.
   */
  private Map statsByStepKey; // StepKey->Stats
  /**
   * Start of the interval stamped on every written row; set by start and startNewInterval, and
   * moved to the write time after each writeStats.
   */
  private Date startTime;

  /**
   * The private constructor leaves the map null, so instances must come from this factory before
   * reportStepDetail is called; the manager is registered with PLDependencies here as well.
   */
  public static WorkflowStatsManagerImpl init() {
    WorkflowStatsManagerImpl statsManager = new WorkflowStatsManagerImpl();
    PLDependencies.setWorkflowStatsManager(statsManager);
    statsManager.statsByStepKey = new HashMap();
    return statsManager;
  }

  private WorkflowStatsManagerImpl() {
  }

  public synchronized void reportStepDetail(String stepName, WorkflowIntSubtype workflowType, int processVersion, long execTime, long elapsedTime) {
    StepKey stepKey = new StepKey(stepName, workflowType, processVersion);
    Stats stats = (Stats) statsByStepKey.get(stepKey);
    // The first sample for a key creates its Stats entry; later samples with an equal key
    // accumulate into the same entry.
    if (stats == null) {
      stats = new Stats();
      statsByStepKey.put(stepKey, stats);
    }
    stats.execStats.addValue(execTime);
    stats.elapsedStats.addValue(elapsedTime);
    // One increment per call, so count matches the number of values added to each
    // SummaryStatistics.
    stats.count++;
  }

  public void start() throws Exception {
    startTime = PLDependencies.getSystemClock().getDateTime();

    // Interval is in minutes, and zero or negative disables the writer. For example, 15 gives a
    // first write after 900000 ms and then one every 900000 ms.
    long writeInterval = PLConfigParameters.WorkflowStatsIntervalMins.getValue().intValue();
    if (writeInterval > 0) {
      PLLoggerCategory.SERVER_WORKFLOW.info("Starting workflow stats writer with interval " + writeInterval + " minutes.");
      // Daemon thread, so the timer does not keep the JVM alive on its own.
      timer = new Timer("WorkflowStatsTimer", true);
      TimerTask task = new WriteStatsTimerTask();
      timer.scheduleAtFixedRate(task, writeInterval * 60000, writeInterval * 60000);
    } else {
      PLLoggerCategory.SERVER_WORKFLOW.info("Workflow stats writer disabled.  Set parameter WorkflowStatsIntervalMins to enable");
    }
  }

  public void stop() throws Exception {
    // timer is set only when start enabled the writer, so with the writer disabled stop neither
    // cancels nor writes.
    if (timer != null) {
      PLLoggerCategory.SERVER_WORKFLOW.info("Shutting down workflow stats writer and writing final stats rows.");
      timer.cancel();
      writeStats();
    }
  }

  public void startNewInterval() {
    startTime = PLDependencies.getSystemClock().getDateTime();
  }

  /**
   * Called by the timer task and by stop; it holds the lock while it reads and then replaces the
   * map.
   */
  synchronized void writeStats() {
    EntityBundle bundle = new EntityBundleImpl();
    Date endTime = PLDependencies.getSystemClock().getDateTime();

    for (Iterator i = statsByStepKey.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      StepKey stepKey = (StepKey) entry.getKey();
      Stats stats = (Stats) entry.getValue();

      // All rows are created in the same bundle and committed together below.
      WorkflowStepStats stepStats = WorkflowStepStats.TYPE.newInstance(bundle);
      stepStats.setStepName(stepKey.stepName);
      stepStats.setWorkflowType(stepKey.workflowType);
      stepStats.setProcessVersion(new Integer(stepKey.processVersion));

      stepStats.setStartTime(startTime);
      stepStats.setEndTime(endTime);
      stepStats.setServerID(InitTab.getInstance().getEnvironment().getServerId());
      stepStats.setExecutions(new Integer(stats.count));

      // SummaryStatistics returns doubles and longValue truncates toward zero, so a mean of 12.9
      // ms is stored as 12.
      stepStats.setExecTimeMin(new Long(new Double(stats.execStats.getMin()).longValue()));
      stepStats.setExecTimeMax(new Long(new Double(stats.execStats.getMax()).longValue()));
      stepStats.setExecTimeMean(new Long(new Double(stats.execStats.getMean()).longValue()));
      stepStats.setExecTimeStdDev(new Long(new Double(stats.execStats.getStandardDeviation()).longValue()));

      stepStats.setElapsedTimeMin(new Long(new Double(stats.elapsedStats.getMin()).longValue()));
      stepStats.setElapsedTimeMax(new Long(new Double(stats.elapsedStats.getMax()).longValue()));
      stepStats.setElapsedTimeMean(new Long(new Double(stats.elapsedStats.getMean()).longValue()));
      stepStats.setElapsedTimeStdDev(new Long(new Double(stats.elapsedStats.getStandardDeviation()).longValue()));
    }

    bundle.commit();

    // Size is read before the map is replaced, so it matches the number of rows just committed.
    PLLoggerCategory.SERVER_WORKFLOW.info("Workflow stats writer wrote " + statsByStepKey.size() +
            " rows (from " + startTime + " to " + endTime + ")");

    // If commit throws, these lines are skipped, so the samples and the old start time carry into
    // the next write. Otherwise the next interval begins exactly at this write's endTime.
    statsByStepKey = new HashMap();
    startTime = endTime;
  }

  /**
   * Runs on the timer thread and catches every Throwable. A task that throws would end the Timer's
   * thread and stop all later writes, so failures are logged instead.
   */
  private class WriteStatsTimerTask extends TimerTask {
    public void run() {
      Thread.currentThread().setName("WorkflowStatsTimer");
      try {
        writeStats();
      } catch (Throwable e) {
        PLLoggerCategory.SERVER_WORKFLOW.error("Workflow stats writer threw exception", e);
      }
    }
  }

  /**
   * Per-key accumulator: execution and elapsed times are kept in separate SummaryStatistics, and
   * count tracks the number of samples.
   */
  private static class Stats {
    public SummaryStatistics execStats = SummaryStatistics.newInstance();
    public SummaryStatistics elapsedStats = SummaryStatistics.newInstance();
    public int count = 0;
  }

  /**
   * Map key built from step name, workflow type and process version. equals and hashCode
   * dereference stepName and workflowType, so neither may be null.
   */
  private static class StepKey {
    private String stepName;
    private WorkflowIntSubtype workflowType;
    private int processVersion;

    public StepKey(String stepName, WorkflowIntSubtype workflowType, int processVersion) {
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
      // Uses the usual 31-multiplier combination over the same three fields that equals compares,
      // keeping hashCode consistent with equals.
      result = 31 * result + workflowType.hashCode();
      result = 31 * result + processVersion;
      return result;
    }

  }

}

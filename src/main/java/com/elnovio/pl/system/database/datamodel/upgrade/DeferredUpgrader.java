/*
 * Starts the deferred upgrade tasks batch process at startup when the upgrader configuration
 * defers nonessential index creation and the newest UpgradeInstance has not marked its deferred
 * tasks done. init registers the single instance with DatabaseDependencies. Before launching the
 * process, it turns on the profiler config for that process's entry point. Under tests it waits
 * for the process and keeps its return value for didStartupDoWork. Otherwise start returns at once
 * and the flag stays false.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.batchprocessing.BatchProcessProfiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.server.InitTab;

import entity.ProfilerConfig;
import entity.UpgradeInstance;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.pl.persistence.core.Bundle;

import typekey.BatchProcessType;

public class DeferredUpgrader implements Startable {
  private boolean _startupDidWork;

  public static void init() {
    DatabaseDependencies.setDeferredUpgrader(new DeferredUpgrader());
  }

  private DeferredUpgrader() {
  }

  public void start() throws Exception {
    // Reset on every start, so a result from an earlier start is never reported.
    _startupDidWork = false;
    final boolean deferNonessentialIndexes = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getUpgradeXMLNode().isDeferCreateNonessentialIndexes();
    // With no UpgradeInstance rows at all, haveDeferredTasksCompleted is true, so nothing is
    // started.
    if (deferNonessentialIndexes && !haveDeferredTasksCompleted()) {
      startDeferredUpgrade();
    }
  }

  private void startDeferredUpgrade() throws InterruptedException {
    try {
      enableProfiler();
      ProcessID processID = PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_DEFERREDUPGRADETASKS.get(), null);
      // if we're running under the test framework, always wait for completion.
      maybeWaitForCompletion(processID);
    } catch (AlreadyRunningException e) {
      // An already running process is only logged at debug level. The wait is skipped in that
      // case, and start still returns normally.
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Cannot start {} batch process",
          BatchProcessType.TC_DEFERREDUPGRADETASKS.get(), e);
    }
  }

  private void enableProfiler() {
    // Looks up the profiler config for the batch entry point, creating an all-off one if none
    // exists. Only when it is disabled does it add the config to a new bundle, enable it and
    // commit.
    ProfilerConfig profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(typekey.ProfilerConfig.TC_BPPROFILERCONFIG.get(),
        BatchProcessProfiler.getEntryPointName(BatchProcessType.TC_DEFERREDUPGRADETASKS.get()));
    if (!profilerConfig.isProfilerEnabled()) {
      Bundle bundle = new EntityBundleImpl();
      profilerConfig = bundle.add(profilerConfig);
      profilerConfig.setProfilerEnabled(true);
      bundle.commit();
    }
  }

  /**
   * Waits only under tests, polling every 500 ms until the process stops starting or executing. It
   * repeats until the latest upgrade reports its deferred tasks done, or the process has completed
   * without them (a failed run).
   */
  private void maybeWaitForCompletion(ProcessID processID) throws InterruptedException {
    if (InitTab.isRunningTests()) {
      while (!haveDeferredTasksCompleted() && !PLDependencies.getBatchProcessManager().batchProcessStatus(processID).isComplete()) {
        ProcessStatus status;
        do {
          Thread.sleep(500);
          status = PLDependencies.getBatchProcessManager().batchProcessStatus(processID);
        } while (status.isStartingOrExecuting());
      }
      ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(processID);
      // Boolean.valueOf(String) is true only for "true" in any letter case, so a null or other
      // return value records false.
      _startupDidWork = Boolean.valueOf(status.getReturnValue());
    }
  }

  public void stop() throws Exception {
    // nothing
  }

  public boolean didStartupDoWork() {
    // Callable only under tests; with assertions enabled, any other caller fails here.
    assert InitTab.isRunningTests();
    return _startupDidWork;
  }

  UpgradeInstance getLatestUpgradeInstance() {
    Query<UpgradeInstance> query = Queries.createQuery(UpgradeInstance.TYPE.get());
    // The row with the latest start time, or null when no upgrade has been recorded.
    return query.select().orderByDescending(UpgradeInstance.STARTTIME_PROP.get()).getFirstResult();
  }

  public boolean haveDeferredTasksCompleted() {
    UpgradeInstance latestUpgrade = getLatestUpgradeInstance();
    // A missing upgrade record counts as completed.
    return latestUpgrade == null || latestUpgrade.isDefdTasksCompleted();
  }
}

/*
 * Makes sure profiling is enabled for the TC_CREATEPERFONLYINDEXES batch process, starts it, and
 * returns its process id. Only while tests are running does it then block, polling the status once
 * a second until the process completes. If the timeout passes first, it requests termination and
 * throws.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.google.common.base.Stopwatch;
import com.elnovio.pl.system.batchprocessing.BatchProcessProfiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.server.InitTab;

import entity.ProfilerConfig;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.pl.persistence.core.Bundle;

import java.util.concurrent.TimeUnit;

import typekey.BatchProcessType;

public class LoaderStartBatchRecreateIndexes
{

  public ProcessID startRecreateIndexes() throws AlreadyRunningException, InterruptedException
  {
    enableProfiler();
    final ProcessID pid = PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_CREATEPERFONLYINDEXES, null);

    // Outside tests this returns at once, so the caller may receive the id while the process is
    // still running.
    maybeWaitForCompletion(pid, TimeUnit.HOURS, 1L);

    return pid;
  }

  private void enableProfiler()
  {
    ProfilerConfig profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(typekey.ProfilerConfig.TC_BPPROFILERCONFIG, BatchProcessProfiler.getEntryPointName(BatchProcessType.TC_CREATEPERFONLYINDEXES));
    // Commits only when profiling is off; a configuration that is already enabled is left alone.
    if (!profilerConfig.isProfilerEnabled())
    {
      Bundle bundle = new EntityBundleImpl();
      // add returns the copy held by the bundle, and the flag is set on that copy so the commit
      // writes it.
      profilerConfig = bundle.add(profilerConfig);
      profilerConfig.setProfilerEnabled(true);
      bundle.commit();
    }
  }

  private void maybeWaitForCompletion(ProcessID pid, TimeUnit timeUnit, long timeout) throws InterruptedException
  {
    if (InitTab.isRunningTests())
    {
      try
      {
        PLLoggerCategory.SERVER_DATABASE_STAGING.info("Waiting for Loader Recreate Indexes to finish");
        Stopwatch sw = Stopwatch.createStarted();
        while (true)
        {
          ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);
          // A null status means the manager does not know this id.
          if (status == null)
          {
            throw new IllegalArgumentException("Process " + pid + " not found");
          }
          if (status.isComplete())
          {
            break;
          }
          // elapsed truncates to whole hours, so with a timeout of 1 this first holds once two
          // full hours have passed.
          if (sw.elapsed(timeUnit) > timeout)
          {
            PLDependencies.getBatchProcessManager().requestTermination(pid);
            // The message converts the timeout to seconds; one hour reads as 3600.
            throw new RuntimeException("Process still running after " + timeUnit.toSeconds(timeout) + " seconds");
          }
          Thread.sleep(1000);
        }
      }
      finally
      {
        // This runs in a finally block, so the line is logged even after a timeout or an error.
        PLLoggerCategory.SERVER_DATABASE_STAGING.info("Loader Recreate Indexes finished!!!!");
      }
    }
  }
}

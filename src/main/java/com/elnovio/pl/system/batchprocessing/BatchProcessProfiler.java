/*
 * Runs a batch process's work under the profiler when a profiler config for its type turns
 * profiling on, then saves the resulting profile in that process's history record. The config is
 * looked up by the type code; if it is missing, every profiler option falls back to off or zero.
 * The stack holder is filled during the block and read afterwards on a background executor,
 * whether the block finished or threw, so saving never delays the batch thread.
 */
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.pl.rest.profiler.ProfilerBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.ProcessHistory;
import entity.ProfilerConfig;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackHolder;
import gw.api.profiler.ProfilerTag;
import gw.api.tools.ProcessID;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;

import typekey.BatchProcessType;

/**
 * Special class for profiling {@link gw.processes.BatchProcess batch processes}.
 * <p/>
 * The resulting profiling report is stored in the process history of the batch process.
 */

public class BatchProcessProfiler {

  static public final BatchProcessProfiler INSTANCE = new BatchProcessProfiler();

  private BatchProcessProfiler() {
  }

  /**
   * The type code serves as the key for looking up the profiler config.
   */
  public static String getEntryPointName(BatchProcessType type) {
    return type.getCode();
  }

  public void maybeProfileBlock(final ProcessID processId, BatchProcessType type, GWRunnable block) throws Exception {
    // without a profiler config, profiling is off
    ProfilerConfig profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(typekey.ProfilerConfig.TC_BPPROFILERCONFIG, getEntryPointName(type));
    // Filled by the profiler during the block and read later by the background task, so both sides
    // share this one instance.
    final ProfilerStackHolder holder = new ProfilerStackHolder();

    try {
      Profiler.maybeProfileBlock(
          profilerConfig != null && profilerConfig.isProfilerEnabled() == Boolean.TRUE,
          ProfilerTag.BATCH_PROCESS,
          type.getCode(),
          profilerConfig == null ? false : profilerConfig.isHiResClock(),
          profilerConfig == null ? false : profilerConfig.isStackTraceTracking(),
          profilerConfig == null ? false : profilerConfig.isQueryOptimizerTracing(),
          profilerConfig == null ? false : profilerConfig.isExtendedQueryTracing(),
          profilerConfig == null ? 0 : profilerConfig.getDbmsCounterThresholdMs(),
          profilerConfig == null ? false : profilerConfig.isDiffDbmsCounters(),
          holder,
          block);
    }
    finally {
      // store resulting profiling report in batch process history entity asynchronously
      ProfilerBackground.getExecutor().execute(() -> {
        ProfilerStack profilerStack = holder.getProfilerStack();
          // When the holder received no stack, no bundle is opened and the history record is left
          // untouched.
          if (profilerStack != null) {
            Bundle bundle = (new EntityBundleImpl());
            // Uses its own new bundle because this runs on an executor thread; the history row is
            // keyed by the process id's pid.
            ProcessHistory processHistory = (ProcessHistory) bundle.loadBean(new Key(ProcessHistory.TYPE.get(), processId.getPid()));
            processHistory.setProfilerData(ProfilerBase.getBlob(profilerStack));
            bundle.commit();
          }
        }
      );
    }
  }

  /**
   * Gets the profiler stack from the process history.
   */
  public static ProfilerStack getProfilerStack(ProcessHistory processHistory) {
    // Reverses the blob conversion done when the history record was saved.
    return ProfilerBase.getProfilerStack(processHistory.getProfilerData());
  }

}

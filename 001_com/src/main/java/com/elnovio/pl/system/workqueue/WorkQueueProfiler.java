/*
 * Profiles the work items run by one work-queue worker and tags each profiler frame with the
 * queue, server and instance number. When the profiler config's IndividualStacks field is set,
 * each worker-level exit on a profiled thread appends its stack to a shared list. The task-level
 * exit then zips that list into the task record and clears it. Otherwise the base class handles
 * exit. getProfilerStacks reads a zipped record back.
 */
package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.profiler.GroupFrameProfilerBase;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;
import com.elnovio.pl.system.server.InitTab;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStacksDownloaderUploader;
import gw.api.profiler.ProfilerTag;
import gw.lang.Blob;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class WorkQueueProfiler extends GroupFrameProfilerBase {
  private final String _queueName;
  private final int _instanceNumber;
  private final String _serverName;

  private final String _entryPointDetail;

  /**
   * Shared by both exit methods: worker exits append to it, and the task exit empties it in its
   * finally block, so stacks never carry over to the next task even when zipping fails.
   */
  private final List<ProfilerStack> _stacks;

  /**
   * Leaves the identity fields null or -1 and sets no profiler config here.
   */
  WorkQueueProfiler() {
    _queueName = null;
    _instanceNumber = -1;
    _serverName = null;
    _entryPointDetail = null;
    _stacks = new ArrayList<ProfilerStack>(10);
  }

  WorkQueueProfiler(DistributedWorkerController controller) {
    _queueName = controller.getQueueName();
    _instanceNumber = controller.getInstanceNumber();
    _serverName = InitTab.getInstance().getEnvironment().getServerId();

    // For queue "q", server "s" and instance 2 this gives "q-s-2"; maybeEnterProfiling appends the
    // work item's description to it.
    _entryPointDetail = _queueName + "-" + _serverName + "-" + _instanceNumber;
    _stacks = new ArrayList<ProfilerStack>(10);

    // The entry-point name is the queue name unchanged, because getEntryPointName returns its
    // argument.
    setProfilerConfig(ProfilerConfigIntSubtype.TC_WQPROFILERCONFIG.get(),
        getEntryPointName(_queueName));
  }

  WorkQueueProfiler(BufferedReader reader) throws IOException {
    super(reader);
    _queueName = null;
    _instanceNumber = -1;
    _serverName = null;
    _entryPointDetail = null;
    _stacks = new ArrayList<ProfilerStack>(10);
  }

  public static String getEntryPointName(String queueName) {
    return queueName;
  }

  private boolean isIndividualStacks() {
    ProfilerConfig profilerConfig = getProfilerConfig();
    // Uses an identity comparison, so this is true only when the field holds the Boolean.TRUE
    // instance; a null config or an absent field gives false.
    return profilerConfig != null && profilerConfig.getFieldValue("IndividualStacks") == Boolean.TRUE;
  }

  /**
   * For internal use only, internal to framework.
   * @gw.wm
   */
  public void maybeEnterProfiling(WorkItem wi) {
    ProfilerFrame profilerFrame = maybeEnterProfiling(ProfilerTag.WORKER_RUNNER,
        _entryPointDetail + "-" + wi.getProfilingDescription());
    if (profilerFrame != null) {
      profilerFrame.setPropertyValue("QueueName", _queueName);
      profilerFrame.setPropertyValue("ServerName", _serverName);
      profilerFrame.setCounterValue("InstanceNumber", _instanceNumber);
    }
  }

  /** For internal use only, internal to framework.
   * @gw.wm */
  public final void maybeExitProfiling(EntityBundle bundle, InstrumentedWorker instrumentation) {
    // With individual stacks on, the base class is bypassed on both branches.
    if (isIndividualStacks())
    {
      if (Profiler.isProfilerEnabledForThisThread())
      {
        _stacks.add(Profiler.exitProfiling());
      }
      else
      {
        // The thread is not being profiled, so only the instrumentation record is added to the
        // bundle and the entry-point detail is cleared.
        bundle.add(instrumentation);
        com.elnovio.commons.profiler.Profiler.unsetEntryPointDetail();
      }
    }
    else
    {
      super.maybeExitProfiling(bundle, instrumentation);
    }
  }

  /** For internal use only, internal to framework.
   * @gw.wm */
  public final void maybeExitProfiling(EntityBundle bundle, InstrumentedWorkerTask instrumentation){
    if (isIndividualStacks() && Profiler.isProfilerEnabledForThisThread())
    {
      _stacks.add(Profiler.exitProfiling());

      ProfilerAnalysisData data = new ProfilerAnalysisData();
      data.addProfilerStacks(_stacks);
      try
      {
        // Zips every stack gathered since the last task exit, including the one just added.
        ByteArrayOutputStream baos = ProfilerStacksDownloaderUploader.zipProfilerStacks(data);
        ProfilerDataSource localInstrumentation = bundle.add(instrumentation);
        // The blob is set on the bundle's copy returned by add, not on the argument.
        localInstrumentation.setProfilerData(new Blob(baos.toByteArray()));
      }
      catch (IOException e)
      {
        throw new RuntimeException(e);
      }
      finally
      {
        _stacks.clear();
      }
    }
    else
    {
      bundle.add(instrumentation);
      com.elnovio.commons.profiler.Profiler.unsetEntryPointDetail();
    }
  }

  /** For internal use only, internal to framework.
   * @gw.wm */
  public static ProfilerDataSource getProfilerStacks(InstrumentedWorkerTask instrumentedWorkerTask) {
    try
    {
      // Reverses the zipping in the task-level exit, reading the task's stored profiler data under
      // the task's name.
      return ProfilerStacksDownloaderUploader.readProfilerStacksFromZip(instrumentedWorkerTask.getName(), instrumentedWorkerTask.getProfilerData().toInputStream());
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

}

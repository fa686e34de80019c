/*
 * Connects work-queue worker threads to the profiler. It tags each thread with an entry-point
 * detail built from queue, server and instance, and opens a profiling frame for each work item. On
 * exit it either hands the frame to the base group-frame profiler or, in individual-stacks mode,
 * buffers each item's stack and zips the buffer into the task's instrumentation record. Callers
 * wrap a task in workerTaskStarted and workerTaskCompleted and wrap each item in maybeEnter and
 * maybeExitWorkItemProfiling, passing lastWorkItem true on the final item so the buffer is saved.
 * getProfilerStacks reads a saved zip back.
 */
package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.profiler.GroupFrameProfilerBase;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;

import entity.InstrumentedWorkerTask;
import entity.WorkItem;

import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStacksDownloaderUploader;
import gw.api.profiler.ProfilerTag;
import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import typekey.ProfilerConfig;

public final class WorkQueueProfiler extends GroupFrameProfilerBase {

  /**
   * Nullary constructor; the profiler is not bound to any queue.
   */
  /*package-local*/ WorkQueueProfiler() {
    _queueName = null;
    _instanceNumber = -1;
    _serverName = null;
    _entryPointDetail = null;
    _stacks = new ArrayList<ProfilerStack>(10);
  }

  /*package-local*/ WorkQueueProfiler( DistributedWorkerController controller ) {
    // Delegates with no config, then replaces it with the config loaded for this queue's
    // entry-point name.
    this( controller, null );
    loadProfilerConfig( ProfilerConfig.TC_WQPROFILERCONFIG, getEntryPointName( _queueName ) );
  }

  /*package-local*/ WorkQueueProfiler( DistributedWorkerController controller, entity.ProfilerConfig config ) {
    _queueName = controller.getQueueName();
    _instanceNumber = controller.getInstanceNumber();
    _serverName = PLDependencies.getEnvironment().getServerId();
    // Example: queue "q" on server "s1" with instance 2 gives "q-s1-2".
    _entryPointDetail =  _queueName + '-' + _serverName + '-' + _instanceNumber;
    _stacks = new ArrayList<ProfilerStack>(10);
    setProfilerConfig(config);
  }

  /**
   * Built from a reader through the base class; the queue-specific fields stay unbound, as in the
   * nullary constructor.
   */
  WorkQueueProfiler( BufferedReader input ) throws IOException {
    super( input );
    _queueName = null;
    _instanceNumber = -1;
    _serverName = null;
    _entryPointDetail = null;
    _stacks = new ArrayList<ProfilerStack>(10);
  }

  /**
   * Returns the queue name unchanged; the one-argument controller constructor uses it as the key
   * when loading the profiler config.
   */
  public static String getEntryPointName( String queueName ) {
    return queueName;
  }

  private boolean isIndividualStacks() {
    final entity.ProfilerConfig profilerConfig = getProfilerConfig();
    return profilerConfig != null &&
           profilerConfig.getFieldValue("IndividualStacks") == Boolean.TRUE;
  }

  public void workerTaskStarted() {
    setWorkerEntryPoint();
  }

  public void workerTaskCompleted() {
    Profiler.unsetEntryPointDetail();
  }

  private void setWorkerEntryPoint() {
    Profiler.setEntryPointDetail( _entryPointDetail );
  }

  public void maybeEnterWorkItemProfiling(final WorkItem wi){
    // The frame label adds the item's profiling description to the thread's entry-point detail; a
    // null frame means profiling was not entered, so no properties are set.
    ProfilerFrame profilerFrame = maybeEnterProfiling( ProfilerTag.WORKER_RUNNER,
                       _entryPointDetail + "-" + InternalMethods.asWorkItemInternal(wi).getProfilingDescription() );
    if (profilerFrame != null) {
      profilerFrame.setPropertyValue("QueueName", _queueName);
      profilerFrame.setPropertyValue("ServerName", _serverName);
      profilerFrame.setCounterValue("InstanceNumber", _instanceNumber);
    }
  }

  public final void maybeExitWorkItemProfiling( final Bundle bundle, final InstrumentedWorkerTask instrumentation, boolean lastWorkItem ) {
    try {
      if( isIndividualStacks() ) {
        // In individual-stacks mode each item's stack is buffered in _stacks, and only on the last
        // item is the instrumentation added to the bundle and the buffer zipped into it.
        if( gw.api.profiler.Profiler.isProfilerEnabledForThisThread() ) {
          ProfilerStack stack = gw.api.profiler.Profiler.exitProfiling();
          if ( stack != null ) {
            _stacks.add( stack );
          }
          if ( lastWorkItem ) {
            saveStacks(bundle.add(instrumentation));
          }
        } else {
          // Profiling was not active on this thread, so only the entry-point detail is cleared and
          // the buffered stacks are left as they are.
          Profiler.unsetEntryPointDetail();
        }
      }
      else {
        // The instrumentation is added to the bundle before the base class records the frame
        // against it.
        bundle.add( instrumentation );
        super.maybeExitProfiling( bundle, instrumentation );
      }
    } finally {
      // Restores the worker's entry-point detail after every item, including on the branch that
      // cleared it, so the next item on this thread is still attributed to this queue.
      setWorkerEntryPoint();
    }
  }

  private void saveStacks( InstrumentedWorkerTask instrumentation ) {
    ProfilerAnalysisData data = new ProfilerAnalysisData();
    data.addProfilerStacks( _stacks );
    try {
      ByteArrayOutputStream baos = ProfilerStacksDownloaderUploader.zipProfilerStacks( data );
      final Blob bytes = new Blob(baos.toByteArray());
      instrumentation.setProfilerData( bytes );
    }
    catch( IOException e ) {
      throw new RuntimeException( e );
    }
    finally {
      // Cleared even when zipping fails, so stacks from one batch never carry into the next.
      _stacks.clear();
    }
  }

  public static ProfilerDataSource getProfilerStacks( InstrumentedWorkerTask instrumentedWorkerTask ) {
    try
    {
      final Blob profilerData = instrumentedWorkerTask.getProfilerData();
      if ( profilerData == null ) {
        return null;
      }
      try ( final ZipInputStream zipInputStream = new ZipInputStream( profilerData.toInputStream() ) ) {
        // Checks for a first entry and returns null for an empty zip; the blob is then read again
        // from a fresh stream, because this one is closed by the time it returns.
        if ( zipInputStream.getNextEntry() == null ) {
          return null;
        }
      }
      return ProfilerStacksDownloaderUploader.readProfilerStacksFromZip( instrumentedWorkerTask.getName(), profilerData.toInputStream() );
    }
    catch( IOException e ) {
      throw new RuntimeException( e );
    }
  }

  private final String _queueName;
  private final int _instanceNumber;
  private final String _serverName;
  private final String _entryPointDetail;
  /**
   * Stacks gathered since the last save in individual-stacks mode.
   */
  private final List<ProfilerStack> _stacks;
}

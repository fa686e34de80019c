package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;

/**
 * Lets the application add its context (stack traces, database snapshots and tracing) to the
 * profiler's frames. The profiler uses NULL, which adds nothing, until the application sets its own.
 */
public interface ApplicationContextClient
{
  ApplicationContextClient NULL = new ApplicationContextClient()
  {
    public void addApplicationContextInfo( ProfilerFrame result ) {}
    public void addClosingStackContextInfo( ProfilerFrame result, long stackStartTime, long stackEndTime ) {}
    public void enableQueryOptimizerTracing( boolean enable ) {}
    public void enableExtendedQueryTracing( boolean enable ) {}
    public void captureDbmsCounterSnapshots( ProfilerFrame frame, int dbmsCounterThresholdMs, boolean diffDbmsCounters ) {}
    public void possiblyStopCaptureIfAlreadyStarted() {}
  };

  void addApplicationContextInfo( ProfilerFrame result );

  void addClosingStackContextInfo( ProfilerFrame result, long stackStartTime, long stackEndTime );

  void enableQueryOptimizerTracing( boolean enable );

  void enableExtendedQueryTracing( boolean enable );

  void captureDbmsCounterSnapshots( ProfilerFrame frame, int dbmsCounterThresholdMs, boolean diffDbmsCounters );

  void possiblyStopCaptureIfAlreadyStarted();
}

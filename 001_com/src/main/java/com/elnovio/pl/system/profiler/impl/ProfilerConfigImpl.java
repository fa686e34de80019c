/*
 * When a new profiler config is created, the stub's own initNew runs first. The config then turns
 * profiling on and turns stack trace tracking, query optimizer tracing and extended query tracing
 * off.
 */
package com.elnovio.pl.system.profiler.impl;

import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigStub;

public class ProfilerConfigImpl
    extends ProfilerConfigStub
    implements ProfilerConfig 
{
  public void initNew() {
    super.initNew();
    setProfilerEnabled( true );
    setStackTraceTracking( false );
    setQueryOptimizerTracing( false );
    setExtendedQueryTracing( false );
  }
}

/*
 * Holds the profiler history for one startable plugin run. Its name is built from the start time
 * and the plugin name. Its analysis data is built lazily and holds the one stack that
 * StartablePluginProfiler extracts for this record.
 */
package com.elnovio.pl.system.profiler.impl;

import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.system.profiler.StartablePluginHistory;
import com.elnovio.pl.system.profiler.gen.StartablePluginHistoryStub;
import com.elnovio.pl.system.startableplugin.StartablePluginProfiler;

import gw.api.profiler.ProfilerStack;
import gw.util.concurrent.LazyVar;

import java.text.SimpleDateFormat;

public class StartablePluginHistoryImpl
    extends StartablePluginHistoryStub
    implements StartablePluginHistory 
{

  /**
   * The LazyVar defers this work until the first getProfilerAnalysisData call and then reuses the
   * result, so every InboundHistoryImpl getter reads the same data.
   */
  private final LazyVar<ProfilerAnalysisData> _profilerAnalysisData = new LazyVar<ProfilerAnalysisData>() {
    protected ProfilerAnalysisData init() {
      ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();
      // With no stored profiler data, no stack is added and an empty ProfilerAnalysisData is
      // returned.
      if ( getProfilerData() != null ) {
        ProfilerStack profilerStack = StartablePluginProfiler.getProfilerStack( StartablePluginHistoryImpl.this );
        profilerAnalysisData.addProfilerStack( profilerStack );
      }
      return profilerAnalysisData;
    }
  };

  public String getName() {
    SimpleDateFormat timeFmt = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
    return timeFmt.format( getStartDate() ) + " " + getPluginName() + " profiler session";
  }

  protected ProfilerAnalysisData getProfilerAnalysisData() {
    return _profilerAnalysisData.get();
  }
}

/*
 * Gives a startable plugin history record a display name made of its start time and plugin name.
 * It also provides a profiler analysis, built on first use from the stack that
 * StartablePluginProfiler reads for the owner.
 */
package com.elnovio.pl.domain.profiler.impl;

import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.system.startableplugin.StartablePluginProfiler;

import entity.StartablePluginHistory;

import gw.api.profiler.ProfilerStack;
import gw.util.concurrent.LockingLazyVar;

import java.text.SimpleDateFormat;

public class StartablePluginHistoryImpl extends InboundHistoryImpl {

  public StartablePluginHistoryImpl(StartablePluginHistory owner) {
    super(owner);
  }

  @Override
  protected StartablePluginHistory getOwner() {
    return (StartablePluginHistory) super.getOwner();
  }

  /**
   * Unlike the SOAP and servlet variants, this uses a locking lazy holder, so concurrent first
   * calls share a single initialization. With no profiler blob, the analysis holds no stacks.
   */
  private final LockingLazyVar<ProfilerAnalysisData> _profilerAnalysisData = new LockingLazyVar<ProfilerAnalysisData>() {
    @Override
    protected ProfilerAnalysisData init() {
      ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();

      if (getProfilerData() != null) {
        ProfilerStack profilerStack = StartablePluginProfiler.getProfilerStack(getOwner());
        profilerAnalysisData.addProfilerStack(profilerStack);
      }

      return profilerAnalysisData;
    }
  };

  public String getName() {
    // A fresh SimpleDateFormat on each call avoids sharing the formatter, which is not
    // thread-safe.
    return
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(getOwner().getStartDate()) + " " +
            getOwner().getPluginName() +
            " profiler session";
  }

  @Override
  protected ProfilerAnalysisData getProfilerAnalysisData() {
    return _profilerAnalysisData.get();
  }

}

/*
 * Gives a Gosu servlet call-history record its display name and its profiler analysis. The
 * analysis is built lazily from the stored profiler stack so that the inherited query and stack
 * getters can read it.
 */
package com.elnovio.pl.domain.profiler.impl;

import com.elnovio.pl.system.profiler.ProfilerAnalysisData;

import entity.GosuServletCallHistory;

import gw.api.profiler.GosuServletProfiler;
import gw.api.profiler.ProfilerStack;
import gw.util.concurrent.LocklessLazyVar;

import java.text.SimpleDateFormat;

public class GosuServletCallHistoryImpl extends InboundHistoryImpl {

  public GosuServletCallHistoryImpl(GosuServletCallHistory owner) {
    super(owner);
  }

  @Override
  protected GosuServletCallHistory getOwner() {
    return (GosuServletCallHistory) super.getOwner();
  }

  /**
   * Built on the first get() and kept. If the owner had no profiler blob at that moment, the
   * analysis stays empty, and a later setProfilerData call does not rebuild it.
   */
  private final LocklessLazyVar<ProfilerAnalysisData> _profilerAnalysisData = new LocklessLazyVar<ProfilerAnalysisData>() {
    @Override
    protected ProfilerAnalysisData init() {
      ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();

      if (getProfilerData() != null) {
        ProfilerStack profilerStack = GosuServletProfiler.getProfilerStack(getOwner());
        profilerAnalysisData.addProfilerStack(profilerStack);
      }

      return profilerAnalysisData;
    }
  };

  @Override
  public String getName() {
    return
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(getOwner().getStartDate()) + " " +
            getOwner().getGosuServletType() +
            " profiler session";
  }

  @Override
  protected ProfilerAnalysisData getProfilerAnalysisData() {
    return _profilerAnalysisData.get();
  }

}

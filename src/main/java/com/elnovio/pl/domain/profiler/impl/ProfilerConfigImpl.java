/*
 * Sets the defaults for a newly created profiler configuration after the superclass initialization
 * runs: profiling enabled, and stack trace tracking, query optimizer tracing and extended query
 * tracing all off.
 */
package com.elnovio.pl.domain.profiler.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.ProfilerConfig;

public class ProfilerConfigImpl extends AbstractVersionableBeanProxy {

  public ProfilerConfigImpl(ProfilerConfig owner) {
    super(owner);
  }

  @Override
  protected ProfilerConfig getOwner() {
    return (ProfilerConfig) super.getOwner();
  }

  @Override
  public void initNew() {
    super.initNew();
    getOwner().setProfilerEnabled(true);
    getOwner().setStackTraceTracking(false);
    getOwner().setQueryOptimizerTracing(false);
    getOwner().setExtendedQueryTracing(false);
  }

}

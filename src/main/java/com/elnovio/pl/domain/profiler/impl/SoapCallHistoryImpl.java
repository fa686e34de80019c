/*
 * Gives a SOAP call-history record a display name and a profiler analysis that is built lazily.
 * The name joins the start time with a call name that WebServiceProfiler forms from the service
 * and operation names.
 */
package com.elnovio.pl.domain.profiler.impl;

import com.elnovio.pl.system.profiler.ProfilerAnalysisData;

import entity.SoapCallHistory;

import gw.api.profiler.ProfilerStack;
import gw.api.profiler.WebServiceProfiler;
import gw.util.concurrent.LocklessLazyVar;

import java.text.SimpleDateFormat;

public class SoapCallHistoryImpl extends InboundHistoryImpl {

  public SoapCallHistoryImpl(SoapCallHistory owner) {
    super(owner);
  }

  @Override
  protected SoapCallHistory getOwner() {
    return (SoapCallHistory) super.getOwner();
  }

  /**
   * Filled on the first get() with the stack that WebServiceProfiler reads for the owner, but only
   * when a profiler blob exists. Otherwise it stays empty, and later changes to the blob are not
   * picked up.
   */
  private final LocklessLazyVar<ProfilerAnalysisData> _profilerAnalysisData = new LocklessLazyVar<ProfilerAnalysisData>() {
    @Override
    protected ProfilerAnalysisData init() {
      ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();

      if (getProfilerData() != null) {
        ProfilerStack profilerStack = WebServiceProfiler.getProfilerStack(getOwner());
        profilerAnalysisData.addProfilerStack(profilerStack);
      }

      return profilerAnalysisData;
    }
  };

  public String getName() {
    return
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(getOwner().getStartDate()) + " " +
            WebServiceProfiler.createCallName(getOwner().getServiceName(), getOwner().getOperationName()) +
            " profiler session";
  }

  @Override
  protected ProfilerAnalysisData getProfilerAnalysisData() {
    return _profilerAnalysisData.get();
  }

}

/*
 * Presents a RestCallHistory record for profiler analysis. It gives a display name built from the
 * record's start time and operation name, and analysis data decoded from its stored profiler blob.
 */
package com.elnovio.pl.rest.profiler;

import com.elnovio.pl.domain.profiler.impl.InboundHistoryImpl;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;

import entity.RestCallHistory;

import gw.api.profiler.ProfilerStack;
import gw.util.concurrent.LocklessLazyVar;

import java.text.SimpleDateFormat;

public class RestCallHistoryImpl extends InboundHistoryImpl
{
  public RestCallHistoryImpl(RestCallHistory owner) {
    super(owner);
  }

  @Override
  protected RestCallHistory getOwner() {
    return (RestCallHistory) super.getOwner();
  }

  /**
   * Decoded lazily on first access and then reused. A record without profiler data yields empty
   * analysis data rather than null.
   */
  private final LocklessLazyVar<ProfilerAnalysisData> _profilerAnalysisData =
    new LocklessLazyVar<ProfilerAnalysisData>()
    {
      @Override
      protected ProfilerAnalysisData init()
      {
        ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();
        if (getProfilerData() != null) {
          ProfilerStack profilerStack = RestOperationProfiler.getProfilerStack(getOwner().getProfilerData());
          profilerAnalysisData.addProfilerStack(profilerStack);
        }
        return profilerAnalysisData;
      }
    };

  @Override
  public String getName()
  {
    // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
    // threads. The result is the start time as yyyy/MM/dd HH:mm:ss, a space, then the operation
    // name.
    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(getOwner().getStartDate())
             + " " + getOwner().getOperationName();
  }

  @Override
  protected ProfilerAnalysisData getProfilerAnalysisData() {
    return _profilerAnalysisData.get();
  }
}

/*
 * Serves one batch process history record as a profiler session, built on a generated stub that
 * supplies the id, start date, process type and profiler data. Every profiler query getter
 * delegates to one ProfilerAnalysisData object. That object is built lazily the first time any of
 * these getters is called, and the same instance is then shared by all later calls.
 */
package com.elnovio.pl.system.batchprocessing.impl;

import com.elnovio.pl.system.batchprocessing.BatchProcessProfiler;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.batchprocessing.gen.ProcessHistoryStub;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;
import gw.api.tools.ProcessID;
import gw.util.concurrent.LazyVar;

import java.text.SimpleDateFormat;

public class ProcessHistoryImpl extends ProcessHistoryStub implements ProcessHistory
{

  public ProcessHistoryImpl()
  {
  }

  public ProcessID getProcessID()
  {
    // Wraps the record's entity id value in a ProcessID.
    return new ProcessID(this.getId().getValue());
  }

  public String getName()
  {
    // The start date is formatted as year/month/day and 24-hour time, followed by the process type
    // code and a fixed suffix.
    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(getStartDate()) + " "+ getProcessType().getCode() + " profiler session";
  }
  /**
   * Builds the analysis data on the first get and reuses it afterwards, so the profiler stack is
   * loaded at most once per LazyVar instance.
   */
  private final LazyVar<ProfilerAnalysisData> _profilerAnalysisData = new LazyVar<ProfilerAnalysisData>() {
    protected ProfilerAnalysisData init() {
      final ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();
      // When the record has no profiler data, no stack is added and the getters query an empty
      // ProfilerAnalysisData.
      if ( getProfilerData() != null ) {
        // ProcessHistoryImpl.this passes the enclosing history record, not the anonymous LazyVar.
        final ProfilerStack profilerStack = BatchProcessProfiler.getProfilerStack(ProcessHistoryImpl.this);
        profilerAnalysisData.addProfilerStack(profilerStack);
      }
      return profilerAnalysisData;
    }
  };

  private ProfilerAnalysisData getProfilerAnalysisData() {
    // Triggers the lazy initialisation above when called for the first time.
    return _profilerAnalysisData.get();
  }

  public ProfilerStack[] getProfilerStacks() {
    return getProfilerAnalysisData().getProfilerStacks();
  }

  public ProfilerStackGroup[] getStacksGroupedByName() {
    return getProfilerAnalysisData().getStacksGroupedByName();
  }

  public StackQuerySummary[] getStackQuerySummaries() {
    return getProfilerAnalysisData().getStackQuerySummaries();
  }

  public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return getProfilerAnalysisData().getAggregatedQuerySummaries();
  }

  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String sql)
  {
    // Passes the SQL text through unchanged and returns whatever matching the analysis data does.
    return getProfilerAnalysisData().getStackQuerySummariesNear(sql);
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource()
  {
    return getProfilerAnalysisData().getProfilerFrameGroupSource();
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) {
    return getProfilerAnalysisData().getProfilerFrameGroupSource(stack);
  }

  public DbmsReportZipProvider getDbmsCounterZipProvider(String reportId) {
    return getProfilerAnalysisData().getDbmsCounterZipProvider(reportId);
  }

}

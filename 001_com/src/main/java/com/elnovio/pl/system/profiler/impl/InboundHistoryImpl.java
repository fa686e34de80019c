/*
 * Gives inbound history entities one source for all profiler views. Every public getter forwards
 * to the ProfilerAnalysisData that a subclass returns from getProfilerAnalysisData, so stacks,
 * grouped stacks, query summaries, frame group sources and DBMS counter zip providers all come
 * from that one object. Subclasses also supply getName, the display name of the session.
 */
package com.elnovio.pl.system.profiler.impl;

import com.elnovio.pl.system.profiler.InboundHistory;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.system.profiler.gen.InboundHistoryStub;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;

public abstract class InboundHistoryImpl
    extends InboundHistoryStub
    implements InboundHistory
{

  public abstract String getName();

  /**
   * Called again by every getter below; SoapCallHistoryImpl and StartablePluginHistoryImpl return
   * a value held in a LazyVar, so their data is built once per instance.
   */
  protected abstract ProfilerAnalysisData getProfilerAnalysisData();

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

  /**
   * Passes queryEntry on unchanged; which summaries count as near it is decided by
   * ProfilerAnalysisData.
   */
  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear( String queryEntry ) {
    return getProfilerAnalysisData().getStackQuerySummariesNear( queryEntry );
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    return getProfilerAnalysisData().getProfilerFrameGroupSource();
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource( ProfilerStack profilerStack ) {
    return getProfilerAnalysisData().getProfilerFrameGroupSource( profilerStack );
  }

  public DbmsReportZipProvider getDbmsCounterZipProvider( String name ) {
    return getProfilerAnalysisData().getDbmsCounterZipProvider( name );
  }
}

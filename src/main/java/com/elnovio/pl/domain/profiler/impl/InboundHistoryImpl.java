/*
 * Exposes an inbound call-history entity as a profiler data source. Every analysis getter forwards
 * to getProfilerAnalysisData(), which a subclass supplies, while the raw profiler blob is read and
 * written directly on the owner entity. Subclasses must override both getName() and
 * getProfilerAnalysisData(). The base versions throw, so any getter called on a plain instance
 * fails with a RuntimeException.
 */
package com.elnovio.pl.domain.profiler.impl;

import com.elnovio.commons.profiler.ProfilerDataSourceInternal;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;

import entity.InboundHistory;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;
import gw.lang.Blob;

public class InboundHistoryImpl extends AbstractVersionableBeanProxy implements ProfilerDataSourceInternal {

  public InboundHistoryImpl(InboundHistory owner) {
    super(owner);
  }

  @Override
  protected InboundHistory getOwner() {
    return (InboundHistory) super.getOwner();
  }

  public String getName() {
    throw new RuntimeException("This method needs to be implemented by the subclasses");
  }

  /**
   * Each subclass returns a cached object here, so repeated calls to the getters below see the
   * same analysis instead of re-reading the blob.
   */
  protected ProfilerAnalysisData getProfilerAnalysisData() {
    throw new RuntimeException("This method needs to be implemented by the subclasses");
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

  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String sql) {
    return getProfilerAnalysisData().getStackQuerySummariesNear(sql);
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    return getProfilerAnalysisData().getProfilerFrameGroupSource();
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) {
    return getProfilerAnalysisData().getProfilerFrameGroupSource(stack);
  }

  /**
   * Reads the entity's blob directly; subclasses test it for null to decide whether to add a stack
   * to the analysis.
   */
  public Blob getProfilerData() {
    return getOwner().getProfilerData();
  }

  /**
   * Writes only the entity field, so an analysis that a subclass has already cached is not
   * refreshed.
   */
  public void setProfilerData(Blob value) {
    getOwner().setProfilerData(value);
  }

  public DbmsReportZipProvider getDbmsCounterZipProvider(String reportId) {
    return getProfilerAnalysisData().getDbmsCounterZipProvider(reportId);
  }

}

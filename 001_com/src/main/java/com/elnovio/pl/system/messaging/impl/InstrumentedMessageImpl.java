package com.elnovio.pl.system.messaging.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.messaging.InstrumentedMessage;
import com.elnovio.pl.system.messaging.gen.InstrumentedMessageStub;
import com.elnovio.pl.system.profiler.DatabaseDbmsReportZipProvider;
import com.elnovio.pl.system.profiler.ProfilerFrameGroupSourceImpl;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;

/**
 * Only the name, the frame group source and the DBMS report provider carry data; every stack and
 * query view below is empty.
 */
public class InstrumentedMessageImpl extends InstrumentedMessageStub implements InstrumentedMessage {
  
  public InstrumentedMessageImpl() {
    super();
  }
  
  @Override
  public String getName() {
    // The name is looked up in the messaging configuration by DestinationID on each call, so it
    // follows the configuration rather than anything stored on this record.
    return PLDependencies.getMessagingConfiguration().getDestination(getDestinationID()).getName();
  }

  // Methods by the main InstrumentedMessage entity interface

  /**
   * Stacks aren't supported here; always returns an empty array.
   */
  @Override
  public ProfilerStack[] getProfilerStacks() {
    return new ProfilerStack[0];
  }

  /**
   * Stacks by group aren't supported here; always returns an empty array.
   */
  @Override
  public ProfilerStackGroup[] getStacksGroupedByName() {
    return new ProfilerStackGroup[0];
  }

  /**
   * Stack queries aren't supported here; always returns an empty array.
   */
  @Override
  public StackQuerySummary[] getStackQuerySummaries() {
    return new StackQuerySummary[0];
  }

  /**
   * Aggregate queries aren't supported here; always returns an empty array.
   */
  @Override
  public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return new GloballyAggregatedQuerySummary[0];
  }

  /**
   * Stack queries aren't supported here; always returns an empty array.
   */
  @Override
  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(final String sql) {
    return new GloballyAggregatedQuerySummary[0];
  }

  @Override
  public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    // A new source wrapping this message is built on every call.
    return new ProfilerFrameGroupSourceImpl(this);
  }

  /**
   * Not supported per stack; always returns null.
   */
  @Override
  public ProfilerFrameGroupSource getProfilerFrameGroupSource(final ProfilerStack stack) {
    return null;
  }

  @Override
  public DbmsReportZipProvider getDbmsCounterZipProvider(final String reportId) {
    // reportId is passed through as given, with a new provider per call.
    return new DatabaseDbmsReportZipProvider(reportId);
  }


}

/*
 * Backs an InstrumentedMessage entity as a profiler data source. Its name comes from the messaging
 * destination configured for the owner's destination ID, and its profiler data blob is read from
 * and written to the owner. The stack, stack-group and query-summary views are not computed here
 * and always return new empty arrays. Frame grouping is built over the owner, while frame grouping
 * for a single stack returns null.
 */
package com.elnovio.pl.domain.messaging.impl;

import com.elnovio.commons.profiler.ProfilerDataSourceInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.DoesNotValidateOnCommit;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.profiler.DatabaseDbmsReportZipProvider;
import com.elnovio.pl.system.profiler.ProfilerFrameGroupSourceImpl;

import entity.InstrumentedMessage;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;
import gw.lang.Blob;

public class InstrumentedMessageImpl extends AbstractKeyableBeanProxy implements ProfilerDataSourceInternal, DoesNotValidateOnCommit   {

  public InstrumentedMessageImpl( InstrumentedMessage owner) {super( owner);}

  protected InstrumentedMessage getOwner() {return (InstrumentedMessage)super.getOwner();}


    public String getName() {
      // Looks up the destination from the messaging configuration on every call instead of keeping
      // its name.
      return PLDependencies.getMessagingConfiguration().getDestination(getOwner().getDestinationID()).getName();
    }
  
    public ProfilerStack[] getProfilerStacks() { return new ProfilerStack[0]; }
    public ProfilerStackGroup[] getStacksGroupedByName() { return new ProfilerStackGroup[0]; }
    public StackQuerySummary[] getStackQuerySummaries() { return new StackQuerySummary[0]; }
    public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() { return new GloballyAggregatedQuerySummary[0]; }

    public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String stackID) { return new GloballyAggregatedQuerySummary[0]; }

    /**
     * Builds a new ProfilerFrameGroupSourceImpl over the owner on each call.
     */
    public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
      return new ProfilerFrameGroupSourceImpl(getOwner());
    }

    public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) { return null; }
    /**
     * reportID is passed unchanged to a new DatabaseDbmsReportZipProvider; it is not checked here.
     */
    public DbmsReportZipProvider getDbmsCounterZipProvider(String reportID) {
      return new DatabaseDbmsReportZipProvider(reportID);
    }

    public Blob getProfilerData() {
      return getOwner().getProfilerData();
    }

    public void setProfilerData(Blob value) {
      getOwner().setProfilerData(value);
    }


}

/*
 * Serves profiler views for one instrumented worker by passing every profiler call to a single
 * lazily built ProfilerDataSource. On first use, the source depends on whether the worker already
 * holds a ProfilerData blob. Without one, the stacks of every InstrumentedWorkerTask linked to
 * this worker are gathered into a ProfilerAnalysisData. With one, a thin source wraps the blob and
 * returns empty per-stack results. The display name and activity flag come straight from the
 * worker's own stub fields.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;
import com.elnovio.pl.domain.workqueue.gen.InstrumentedWorkerStub;
import com.elnovio.pl.system.profiler.DatabaseDbmsReportZipProvider;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.system.profiler.ProfilerFrameGroupSourceImpl;
import com.elnovio.pl.system.workqueue.WorkQueueProfiler;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;
import gw.lang.Blob;
import gw.util.concurrent.LazyVar;

import java.util.Iterator;

public class InstrumentedWorkerImpl extends InstrumentedWorkerStub implements InstrumentedWorker {
    /**
     * LazyVar runs init on the first get and keeps the result, so the branch below is decided once
     * per object; a blob set later does not replace a source already built.
     */
    private final LazyVar<ProfilerDataSource> _profilerDataSource = new LazyVar<ProfilerDataSource>() {
        @Override
        protected ProfilerDataSource init() {
            // The test reads this worker's stored ProfilerData blob through the stub getter.
            if (getProfilerData() == null) {
                //There is no aggregate profilerStack object in the database, we need to combine
                //the profiler stacks for each workitem that this instrumented worker ran

                ProfilerAnalysisData pad = new ProfilerAnalysisData();
                Query<InstrumentedWorkerTask> query = new Query<>(InstrumentedWorkerTask.TYPE.get());
                // Matches tasks whose InstrumentedWorker link is this object, passing the outer
                // instance rather than the anonymous LazyVar.
                query.compare(InstrumentedWorkerTask.INSTRUMENTEDWORKER_PROP.get(), Relop.Equals, InstrumentedWorkerImpl.this);
                Iterator<InstrumentedWorkerTask> iterator = query.select().iterator();
                while (iterator.hasNext()) {
                    InstrumentedWorkerTask instrumentedWorkerTask = iterator.next();
                    // Each task's stacks are loaded through WorkQueueProfiler and appended one by
                    // one, so a worker with no tasks yields an empty ProfilerAnalysisData, not
                    // null.
                    ProfilerDataSource source = WorkQueueProfiler.getProfilerStacks(instrumentedWorkerTask);
                    for (ProfilerStack stack : source.getProfilerStacks()) {
                        pad.addProfilerStack(stack);
                    }
                }
                return pad;

            } else {
                // This instrumented worker was able to produce an aggregate profilerStack before
                // shutting down, so we'll use that
                return new ProfilerDataSource() {
                    // Here only the name, the whole-worker frame group source, blob access and
                    // report lookup carry data; the stack, group and summary methods return
                    // zero-length arrays and the per-stack frame group source returns null, so
                    // callers must handle empty results.
                    @Override
                    public String getName() {
                        return InstrumentedWorkerImpl.this.getName();
                    }

                    @Override
                    public ProfilerStack[] getProfilerStacks() {
                        //individual profiler stacks aren't stored separately anymore so...
                        return new ProfilerStack[0];
                    }

                    @Override
                    public ProfilerStackGroup[] getStacksGroupedByName() {
                        //not storing individual stacks separately so...
                        return new ProfilerStackGroup[0];
                    }

                    @Override
                    public StackQuerySummary[] getStackQuerySummaries() {
                        //not storing individual stacks separately so...
                        return new StackQuerySummary[0];
                    }

                    @Override
                    public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
                        //not storing individual stacks separately so...
                        return new GloballyAggregatedQuerySummary[0];
                    }

                    @Override
                    public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String sql) {
                        //not storing individual stacks separately so...
                        return new GloballyAggregatedQuerySummary[0];
                    }

                    @Override
                    public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
                        // Frame groups are built from the outer worker as a whole, since this
                        // source holds no individual stacks.
                        return new ProfilerFrameGroupSourceImpl(InstrumentedWorkerImpl.this);
                    }

                    @Override
                    public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) {
                        //not storing individual stacks separately so...
                        return null;
                    }

                    @Override
                    public Blob getProfilerData() {
                        return InstrumentedWorkerImpl.this.getProfilerData();
                    }

                    // Writes go straight to the worker's field, so this source and the worker
                    // share one blob.
                    @Override
                    public void setProfilerData(Blob value) {
                        InstrumentedWorkerImpl.this.setProfilerData(value);
                    }


                    // Report zips are resolved by id through DatabaseDbmsReportZipProvider, not
                    // through this worker's data.
                    @Override
                    public DbmsReportZipProvider getDbmsCounterZipProvider(String reportId) {
                        // reports will be looked up in the database
                        return new DatabaseDbmsReportZipProvider(reportId);
                    }
                };
            }
        }
    };

    @Override
    public boolean isActive() {
        // A worker with no end time recorded counts as still running.
        return getEndTime() == null;
    }

    @Override
    public String getName() {
        // Joins queue code, app server name and instance number with colons; for example code Q,
        // server app1 and instance 3 give Q:app1:3. A null work queue reference makes getCode
        // throw.
        return getWorkQueueID().getCode() + ":" + getAppServerName() + ":" + getInstanceNumber();
    }

    private ProfilerDataSource getProfilerDataSource() {
        // Each profiler method below goes through here, so whichever is called first triggers the
        // lazy build, including the task query.
        return _profilerDataSource.get();
    }

    @Override
    public ProfilerStack[] getProfilerStacks() {
        return getProfilerDataSource().getProfilerStacks();
    }

    @Override
    public ProfilerStackGroup[] getStacksGroupedByName() {
        return getProfilerDataSource().getStacksGroupedByName();
    }

    @Override
    public StackQuerySummary[] getStackQuerySummaries() {
        return getProfilerDataSource().getStackQuerySummaries();
    }

    @Override
    public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
        return getProfilerDataSource().getAggregatedQuerySummaries();
    }

    @Override
    public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String sql) {
        return getProfilerDataSource().getStackQuerySummariesNear(sql);
    }

    @Override
    public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
        return getProfilerDataSource().getProfilerFrameGroupSource();
    }

    @Override
    public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) {
        return getProfilerDataSource().getProfilerFrameGroupSource(stack);
    }

    @Override
    public DbmsReportZipProvider getDbmsCounterZipProvider(String reportId) {
        return getProfilerDataSource().getDbmsCounterZipProvider(reportId);
    }
}

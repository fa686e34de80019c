/*
 * Exposes one instrumented worker task as a profiler data source and tracks its completion. All
 * profiler calls are passed to a source that WorkQueueProfiler loads lazily for this task. It is
 * the same call InstrumentedWorkerImpl makes for each task when it combines stacks.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;
import com.elnovio.pl.domain.workqueue.gen.InstrumentedWorkerTaskStub;
import com.elnovio.pl.system.workqueue.WorkQueueProfiler;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;
import gw.util.concurrent.LazyVar;

import java.util.Date;

public class InstrumentedWorkerTaskImpl extends InstrumentedWorkerTaskStub implements InstrumentedWorkerTask {
    /**
     * Loaded from WorkQueueProfiler on the first profiler call and reused for every later call on
     * this object.
     */
    private final LazyVar<ProfilerDataSource> _profilerDataSource = new LazyVar<ProfilerDataSource>() {
        @Override
        protected ProfilerDataSource init() {
            return WorkQueueProfiler.getProfilerStacks(InstrumentedWorkerTaskImpl.this);
        }
    };

    @Override
    public void complete(Date completionTime) {
        // Marks the task as having run to completion before stamping the end time; afterwards
        // isActive returns false, unless the time passed in was null.
        setRanToCompletion(Boolean.TRUE);
        setEndTime(completionTime);
    }

    public boolean isActive() {
        return getEndTime() == null;
    }

    @Override
    public String getName() {
        // Tasks carry no name of their own and report their worker's name, so all tasks of one
        // worker share a label; a linked worker is required.
        return getInstrumentedWorker().getName() ;
    }

    private ProfilerDataSource getProfilerDataSource() {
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

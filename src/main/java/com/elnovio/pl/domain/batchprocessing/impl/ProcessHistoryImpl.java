/*
 * Wraps a ProcessHistory entity so it can be read as a profiler data source. Plain reads and
 * writes (process ID, failure reason, profiler blob) go straight to the owner entity. Every
 * profiler query (stacks, groups, query summaries, frame groups, DBMS report zips) reads one
 * ProfilerAnalysisData held in a LockingLazyVar, whose init() builds it from the owner's profiler
 * blob. The display name is built from the owner's creation date and process type code.
 */
package com.elnovio.pl.domain.batchprocessing.impl;

import com.elnovio.commons.profiler.ProfilerDataSourceInternal;
import com.elnovio.pl.system.batchprocessing.BatchProcessProfiler;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;

import entity.ProcessHistory;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;
import gw.api.tools.ProcessID;
import gw.datatype.DataTypes;
import gw.entity.IColumnPropertyInfo;
import gw.lang.Blob;
import gw.util.concurrent.LockingLazyVar;

import java.text.SimpleDateFormat;

public class ProcessHistoryImpl extends AbstractKeyableBeanProxy
        implements ProcessHistoryInternalMethods, ProfilerDataSourceInternal {
    public ProcessHistoryImpl(ProcessHistory owner) {
        super(owner);
    }


    @Override
    protected ProcessHistory getOwner() {
        return (ProcessHistory) super.getOwner();
    }

    @Override
    public ProcessID getProcessID() {
        // The ProcessID wraps the raw value of the owner's entity ID.
        return new ProcessID(getOwner().getID().getValue());
    }

    @Override
    public void truncateAndSetFailureReason(String failureReason) {
        // A null reason skips the length check and reaches the setter as null. Only non-null text
        // is measured against the column.
        if (failureReason != null) {
            IColumnPropertyInfo failureReasonProp = ProcessHistory.FAILUREREASON_PROP.get();
            // The limit comes from the constrained data type of the FAILUREREASON column, so it
            // follows the column definition. For example, with a limit of 255, a 300-character
            // reason keeps its first 255 characters.
            final int maxLen = DataTypes.get(failureReasonProp).
                    asConstrainedDataType().
                    getLength(null, failureReasonProp);

            if (failureReason.length() > maxLen) {
                failureReason = failureReason.substring(0, maxLen);
            }
        }
        getOwner().setFailureReason(failureReason);
    }

    @Override
    public String getName() {
        // The result is the creation date in yyyy/MM/dd HH:mm:ss, a space, the process type code,
        // and then " profiler session". A new SimpleDateFormat is created on each call, so no
        // formatter is shared.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(getOwner().getCreationDate()) +
                " " + getOwner().getProcessType().getCode() + " profiler session";
    }


    /**
     * init() runs inside the lazy var. It reads the profiler blob at the time of the first
     * request, and the result serves every profiler query method below.
     */
    private final LockingLazyVar<ProfilerAnalysisData> _profilerAnalysisData = new LockingLazyVar<ProfilerAnalysisData>() {
        @Override
        protected ProfilerAnalysisData init() {
            ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();
            // With no profiler blob, the analysis data is returned with no stack added. Otherwise
            // BatchProcessProfiler builds exactly one stack from the owner.
            if (ProcessHistoryImpl.this.getOwner().getProfilerData() != null) {
                ProfilerStack profilerStack = BatchProcessProfiler.getProfilerStack(ProcessHistoryImpl.this.getOwner());
                profilerAnalysisData.addProfilerStack(profilerStack);
            }
            return profilerAnalysisData;
        }
    };

    private ProfilerAnalysisData getProfilerAnalysisData() {
        return _profilerAnalysisData.get();
    }

    /**
     * This and the following query methods only forward to the lazily built analysis data and add
     * no logic of their own.
     */
    @Override
    public ProfilerStack[] getProfilerStacks() {
        return getProfilerAnalysisData().getProfilerStacks();
    }

    @Override
    public ProfilerStackGroup[] getStacksGroupedByName() {
        return getProfilerAnalysisData().getStacksGroupedByName();
    }

    @Override
    public StackQuerySummary[] getStackQuerySummaries() {
        return getProfilerAnalysisData().getStackQuerySummaries();
    }

    @Override
    public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
        return getProfilerAnalysisData().getAggregatedQuerySummaries();
    }

    @Override
    public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(final String sql) {
        return getProfilerAnalysisData().getStackQuerySummariesNear(sql);
    }

    @Override
    public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
        return getProfilerAnalysisData().getProfilerFrameGroupSource();
    }

    @Override
    public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack stack) {
        return getProfilerAnalysisData().getProfilerFrameGroupSource(stack);
    }

    @Override
    public DbmsReportZipProvider getDbmsCounterZipProvider(String reportId) {
        return getProfilerAnalysisData().getDbmsCounterZipProvider(reportId);
    }

    /**
     * The blob accessors use the owner directly and do not pass through the analysis data built by
     * the lazy var.
     */
    @Override
    public Blob getProfilerData() {
        return getOwner().getProfilerData();
    }

    @Override
    public void setProfilerData(Blob value) {
        getOwner().setProfilerData(value);
    }
}

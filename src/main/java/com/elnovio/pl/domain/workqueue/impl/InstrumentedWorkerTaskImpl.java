/*
 * Proxy behaviour for an InstrumentedWorkerTask entity: completion, an identifying name, the
 * profiler views and custom instrumentation data. The profiler accessors share one lazily built
 * ProfilerDataSource. When that source is null, each accessor returns an empty array or a fallback
 * object. Custom instrumentation is stored on the owner as a JSON string, and both formatting and
 * parsing failures are logged.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.profiler.DatabaseDbmsReportZipProvider;
import com.elnovio.pl.system.profiler.ProfilerFrameGroupSourceImpl;
import com.elnovio.pl.system.workqueue.WorkQueueProfiler;

import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.GloballyAggregatedQuerySummary;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrameGroupSource;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackGroup;
import gw.api.profiler.StackQuerySummary;
import gw.lang.Blob;
import gw.pl.persistence.core.Key;
import gw.processes.WorkQueueInstrumentation;
import gw.processes.WorkQueueInstrumentationFieldType;
import gw.util.concurrent.LockingLazyVar;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;

public class InstrumentedWorkerTaskImpl extends AbstractKeyableBeanProxy implements InstrumentedWorkerTaskInternalMethods
{
  public InstrumentedWorkerTaskImpl(InstrumentedWorkerTask owner) {
    super(owner);
  }

  @Override
  protected InstrumentedWorkerTask getOwner() {
    return (InstrumentedWorkerTask) super.getOwner();
  }

  /**
   * Marks the task finished. Setting endTime also makes isActive return false.
   */
  @Override
  public void complete(Date completionDate) {
    getOwner().setRanToCompletion(true);
    getOwner().setEndTime(completionDate);
  }

  /**
   * A task counts as active for as long as it has no end time.
   */
  public boolean isActive() {
    return getOwner().getEndTime()==null;
  }

  /**
   * Builds a name from queue code, app server and instance number, for example
   * "myqueue:server1:3". It returns "N/A" when the task has no executor.
   */
  @Override
  public String getName() {
    InstrumentedWorkExecutor executor = getOwner().getInstrumentedWorkExecutor();
    if (executor==null) { 
        return "N/A";
    }
    return executor.getWorkQueueID().getCode() + ":" + executor.getAppServerName() + ":" + getOwner().getInstanceNumber();

  }

  /**
   * Built on first use through the locking lazy var, so concurrent callers share a single
   * getProfilerStacks lookup for this owner.
   */
  private final LockingLazyVar<ProfilerDataSource> _profilerDataSource = new LockingLazyVar<ProfilerDataSource>(){
    @Override
    protected ProfilerDataSource init() {
      return WorkQueueProfiler.getProfilerStacks(getOwner());
    }
  };

  private ProfilerDataSource getProfilerDataSource() { return _profilerDataSource.get(); }

  /**
   * Every profiler accessor below follows the same pattern: read the lazily built source, and
   * return an empty or default value when it is null.
   */
  @Override
  public ProfilerStack[] getProfilerStacks() {
    ProfilerDataSource ds = getProfilerDataSource();
    if (ds == null) { return new ProfilerStack[0]; }

    return ds.getProfilerStacks();
  }

  @Override
  public ProfilerStackGroup[] getStacksGroupedByName() {
    ProfilerDataSource ds = getProfilerDataSource();
    if (ds == null) { return new ProfilerStackGroup[0]; }

    // Calls the getter again instead of using ds; both give the same lazily computed value.
    return getProfilerDataSource().getStacksGroupedByName();
  }

  @Override
  public StackQuerySummary[] getStackQuerySummaries() {
    ProfilerDataSource ds = getProfilerDataSource();
    if (ds == null) { return new StackQuerySummary[0]; }

    return getProfilerDataSource().getStackQuerySummaries();
  }

  @Override
  public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    ProfilerDataSource ds = getProfilerDataSource();
    if (ds == null) { return new GloballyAggregatedQuerySummary[0]; }

    return getProfilerDataSource().getAggregatedQuerySummaries();
  }

  @Override
  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String sqlClue) {
    ProfilerDataSource ds = getProfilerDataSource();
    if (ds == null) { return new GloballyAggregatedQuerySummary[0]; }

    return getProfilerDataSource().getStackQuerySummariesNear(sqlClue);
  }

  @Override
  public ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    ProfilerDataSource ds = getProfilerDataSource();
    // With no profiling data, it still returns a frame group source built from the owner instead
    // of null.
    if (ds == null) { return new ProfilerFrameGroupSourceImpl(getOwner()); }

    return getProfilerDataSource().getProfilerFrameGroupSource();
  }

  public ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack profilerStack) {
    ProfilerDataSource ds = getProfilerDataSource();
    // Unlike the other accessors, this one returns null when there is no profiling data.
    if (ds == null) { return null; }

    return getProfilerDataSource().getProfilerFrameGroupSource(profilerStack);
  }

  @Override
  public DbmsReportZipProvider getDbmsCounterZipProvider(String reportTimestamp) {
    ProfilerDataSource ds = getProfilerDataSource();
    // Without a data source, it falls back to a database-backed report provider for the given
    // timestamp.
    if (ds == null) { return new DatabaseDbmsReportZipProvider(reportTimestamp); }

    return InternalMethods.asProfilerDataSourceInternal(getProfilerDataSource()).getDbmsCounterZipProvider(reportTimestamp);
  }

  @Override
  public InstrumentedWorkExecutor getInstrumentedWorkExecutor() {
    // Resolves the executor by loading the stored executor ID through the owner's bundle.
    return (InstrumentedWorkExecutor) getOwner().getBundle().loadBean(new Key(InstrumentedWorkExecutor.TYPE.get(), getOwner().getInstrumentedWorkExecutorID())) ;
  }

  /**
   * Stores the instrumentation as JSON on the owner. It returns true on success. On a JSON
   * formatting error, or a data type error logged as too much data, it logs and returns false
   * without changing the stored data.
   */
  @Override
  public boolean setCustomInstrumentation(WorkQueueInstrumentation instrumentation) {
      try {
        InternalMethods.asInstrumentedWorkerTaskInternal(getOwner()).setCustomInstrumentationData(instrumentation.toJSON());
        return true;
      } catch (JSONException e) {
          PLLoggerCategory.WORK_QUEUE_INSTRUMENTED.error("Cannot format WorkQueueInstrumentation to JSON string.", e);
      } catch (PLDataTypeException e) {
          PLLoggerCategory.WORK_QUEUE_INSTRUMENTED.error("Custom instrumentation data is too big.", e);
      }
      return false;
  }

    /**
     * Never propagates a parse error: invalid stored JSON is logged and replaced by an empty
     * instrumentation built from the same typeValues.
     */
    @Override
    public WorkQueueInstrumentation getOrCreateCustomInstrumentation(Map<String, WorkQueueInstrumentationFieldType> typeValues) {
        try {
            return getOwner().getCustomInstrumentation(typeValues);
        } catch (JSONException e) {
            PLLoggerCategory.WORK_QUEUE_INSTRUMENTED.error("Cannot parse WorkQueueInstrumentation from the following JSON: " +
                    getOwner().getCustomInstrumentationData() + ".", e);
            return WorkQueueInstrumentation.createEmpty(typeValues);
        }
    }

    /**
     * Parses the stored JSON with no error handling, so a parse failure reaches the caller;
     * getOrCreateCustomInstrumentation is the variant that recovers.
     */
    @Override
    public WorkQueueInstrumentation getCustomInstrumentation(Map<String, WorkQueueInstrumentationFieldType> typeValues) {
      return WorkQueueInstrumentation.fromJSON(typeValues, getOwner().getCustomInstrumentationData());
    }

    @Override
    public Blob getProfilerData() {
        return getOwner().getProfilerData();
    }

    @Override
    public void setProfilerData(Blob value) {
        getOwner().setProfilerData(value);
    }
}

package gw.api.profiler;

import gw.lang.Blob;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * A source for profiler data. Profilers log data to instances of this class (not really to data sources, but this
 * class explains how to retrieve the data the profilers collect).
 */
@PublishInGosu
public interface ProfilerDataSource {
  /**
   * Gets the name of this profiler data source. For web profilers, the name is a concatenation of the config name and
   * the session and user ids.
   *
   * @return gets the name of this profiler data source.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getName();

  /**
   * Returns a sorted list of immediate profiler stacks.
   * @return the profiler stacks.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ProfilerStack[] getProfilerStacks();

  /**
   * Stacks with the same name grouped into one summary.
   * @return profiler stacks grouped by name.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ProfilerStackGroup[] getStacksGroupedByName();

  /**
   * The results of a globalSummary query at the end of all the stacks. Grouped summaries
   * aggregated across all the grouped stacks.
   * @return the stack query summaries.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public StackQuerySummary[] getStackQuerySummaries();

  /**
   * Globally aggregated summaries of all the query summaries at the end of every stack.
   * Sorted by ascending time.
   * @return the globally aggregated query summaries.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries();

  /**
   * StackQuerySummaries leading up to (but not including) the stack with this name.
   * The first StackQuerySummary in the returned array will be the one before the named stack.
   * @param stackName name of the stack near which stack query summaries are requested.
   * @return stack query summaries leading up to the named stack.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(String stackName);

  /**
   * Provides the data for a ProfilerFrameGroup tree for this profiler data source. Each
   * ProfilerFrameGroup in the tree contains a set of ProfilerStack entities or other ProfilerFrameGroup entities 
   * built up such that the grouping and nesting is logically coherent. This method may be called repeatedly on
   * the same response and it may be called repeatedly by different threads. Requests for this grouping and nesting
   * data typically comes from the UI and the intention is that it be non-destructively repackaged on the client
   * side to allow client-side calculated data to be attached to the grouped stacks at any level and without altering
   * the primary source data (a copy is first instantiated as a new, equivalent structure). 
   */
  @Scriptable(ScriptabilityModifier.ALL)
  ProfilerFrameGroupSource getProfilerFrameGroupSource();

  /**
   * Provides the data for a ProfilerFrameGroup tree for the given profiler stack.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  ProfilerFrameGroupSource getProfilerFrameGroupSource(ProfilerStack profilerStack);

  /**
   * Gets the compressed data contained in this profiler.
   * @return the profiler data
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Blob getProfilerData();

  /**
   * Takes the data as a compressed Blob and conditions it to be usable in this profiler, setting the ProfilerStack array.
   * @param data the profiler data
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setProfilerData(Blob data);

  /**
   * Retrieves the ZIP file of DBMS performance counter reports for the given counterName generated from data during this profiling session
   *
   * @param counterName the name of the counter requested, e.g., "desktopCounters"
   * @return an object which provides the ZIP file as a byte[]
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public DbmsReportZipProvider getDbmsCounterZipProvider(String counterName);
}

package gw.api.profiler;

import com.elnovio.util.GWRunnable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Contains the profiling operations API.
 */
@PublishInGosu
public class Profiler {
  /**
   * The current profiling API version.
   */
  public static final int VERSION_CARBON = 1;

  /**
   * Static facade over the commons profiler, so it is never instantiated.
   */
  private Profiler() {
  }

  /**
   * Checks whether or not profiling is currently enabled for this thread.
   * @return <code>true</code> if a profiler stack is currently active for this thread, <code>false</code> otherwise 
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isProfilerEnabledForThisThread() {
    return com.elnovio.commons.profiler.Profiler.isProfilerEnabledForThisThread();
  }

  /**
   * Used to pop the profiler to a previous enterProfiling call.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void pop(ProfilerFrame profilerFrame) {
    // Pass the frame returned by push so the stack unwinds to that point.
    com.elnovio.commons.profiler.Profiler.pop(profilerFrame);
  }

  /**
   * Increases the stack depth of this thread.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static ProfilerFrame push(ProfilerTag tag) {
    return com.elnovio.commons.profiler.Profiler.push(tag);
  }

  /**
   * Turns on profiling for the current thread. If profiling was off, creates a profiler stack for this thread
   * and begins the profiling activities defined by the given profiler entry point, profiler tag and entry point details. 
   * If profiling was already on for this thread, this enterProfiling call will simply increase the stack depth before
   * returning.
   * @param entryPoint profiler tag for this entry point
   * @param entryPointDetail entry point details - profiler tag detail-type specific.
   * @param hiResTime use hi-resolution clock
   * @param allowStackTraceTracking turn on stack trace tracking
   * @param queryOptimizerTracing turn on Oracle's query optimizer tracing
   * @param extendedQueryTracing turn on MS SQL's extended event query tracing
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities 
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   * @return the Profiler Frame created for this thread
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static ProfilerFrame enterProfiling(ProfilerTag entryPoint, String entryPointDetail, boolean hiResTime,
    boolean allowStackTraceTracking, boolean queryOptimizerTracing, boolean extendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    return com.elnovio.commons.profiler.Profiler.enterProfiling(entryPoint, entryPointDetail,
      hiResTime, allowStackTraceTracking, queryOptimizerTracing, extendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Turns off profiling and decrements the stack depth for the current thread. If this is the last entry point, stop
   * profiling and resultant  ProfilerStack
   * @return the top level ProfilerStack, which completed profiling
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static ProfilerStack exitProfiling() {
    return com.elnovio.commons.profiler.Profiler.exitProfiling();
  }

  /**
   * If profile is true, begin profiling inside the passed runnable I.e. enterProfiling is called with the other
   * parameters to this method, the supplied runnable is executed, and exitProfiling is called when the execution ends.
   * <p/>
   * If profile is false, perform the profiling setup and teardown operations required to indicate the profiling
   * entry point detail. I.e. set the entry point detail as supplied, run the supplied runnable and then cleanup the
   * entry point detail.
   *
   * @param profile whether or not to actually profile the runnable - if not only the entry point detail will be
   * affected.
   * @param entryPointTag profiling tag for the entry point, e.g. tag associated with a SOAP call
   * @param entryPointDetail profiling entry point detail, e.g. the SOAP password
   * @param hiResTime use hi-resolution clock
   * @param allowStackTraceTracking turn on stack trace tracking
   * @param queryOptimizerTracing turn on Oracle's query optimizer tracing
   * @param extendedQueryTracing turn on MS SQL's extended event query tracing
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities 
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   * @param stackHolder if profiling, where to put the result ProfilerStack (may be null)
   * @param block the runnable to run
   * @throws Exception if the runnable throws one
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void maybeProfileBlock(
      boolean profile, ProfilerTag entryPointTag, String entryPointDetail, boolean hiResTime,
      boolean allowStackTraceTracking, boolean queryOptimizerTracing, boolean extendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters,
      ProfilerStackHolder stackHolder, GWRunnable block)
      throws Exception {
    // The try is opened before setup, so if enterProfiling or setEntryPointDetail throws, the
    // matching teardown in finally still runs.
    try {
      if (profile) {
          enterProfiling(entryPointTag, entryPointDetail, hiResTime, allowStackTraceTracking, queryOptimizerTracing, extendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
      } else {
        com.elnovio.commons.profiler.Profiler.setEntryPointDetail(entryPointDetail);
      }
      block.run();
    } finally {
      // Teardown follows the same branch as setup because both test the one profile argument.
      if (profile) {
        // This runs even when the block throws, so the finished stack is still handed to the
        // holder before the exception propagates.
        ProfilerStack profilerStack = exitProfiling();
        // The holder is optional; with null the stack returned by exitProfiling is dropped.
        if (stackHolder != null) {
          stackHolder.setProfilerStack(profilerStack);
        }
      } else {
        // The detail is cleared even on failure, so it is not left set on this thread after the
        // block.
        com.elnovio.commons.profiler.Profiler.unsetEntryPointDetail();
      }
    }
  }

  /**
   * Wraps the supplied runnable in potentially profiling logic. I.e. enterProfiling is called with the given
   * profiling parameters, the supplied runnable is executed, and exitProfiling is called when the execution ends.
   * Whether or not the above steps actually occur depends on whether an appropriate profiler config is found.
   *
   * @param entryPointTag profiling tag for the entry point, e.g. tag associated with a SOAP call
   * @param entryPointDetail profiling entry point detail, e.g. the SOAP password
   * @param block the runnable to run
   * @return the wrapped runnable
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static GWRunnable createPotentiallyProfiledRunnable(ProfilerTag entryPointTag, String entryPointDetail, GWRunnable block) {
      // Whether profiling happens is decided by the delegate from the profiler config it finds,
      // not by the caller.
      return com.elnovio.commons.profiler.Profiler.createPotentiallyProfiledRunnable(entryPointTag, entryPointDetail, block);
  }

  /**
   * Fluent API for setting up profiling. Usage - <code>new ProfilerStart(...).withHiResTime().withStackTraceTracking()....profileBlock(...);</code>. 
   */
  public static class ProfilerStart {
    /**
     * The entry point fields are fixed at construction. The option fields change through the with
     * methods and are read only when enterProfiling or profileBlock runs.
     */
    private final boolean _toProfile;
    private final ProfilerTag _entryPoint;
    private final String _entryPointDetail;
    private boolean _hiResTime;
    private boolean _allowStackTraceTracking;
    private boolean _queryOptimizerTracing;
    private boolean _extendedQueryTracing;
    private int _dbmsCounterThresholdMs;
    private boolean _diffDbmsCounters;


    /**
     * Create a new ProfilerStart with the given values. Default values for all other params are false/0.
     *
     * @param toProfile whether or not to actually profile the runnable - if not only the entry point detail will be affected
     * @param entryPoint profiling tag for the entry point, e.g. tag associated with a SOAP call
     * @param entryPointDetail profiling entry point detail, e.g. the SOAP password 
     */
    public ProfilerStart(boolean toProfile, ProfilerTag entryPoint, String entryPointDetail) {
       _toProfile = toProfile;
       _entryPoint = entryPoint;
       _entryPointDetail = entryPointDetail;
        //set defaults
       _hiResTime = false;
       _allowStackTraceTracking = false;
       _queryOptimizerTracing = false;
       _extendedQueryTracing = false;
       _dbmsCounterThresholdMs = 0;
       _diffDbmsCounters = false;
    }

    /**
     * Begin profiling with the specified parameters (and essentially calls enterProfiling)
     */
    public void enterProfiling() {
      // With profiling off this does nothing, unlike profileBlock, which still sets and clears the
      // entry point detail.
      if (_toProfile) {
          Profiler.enterProfiling(_entryPoint, _entryPointDetail, _hiResTime, _allowStackTraceTracking, _queryOptimizerTracing, _extendedQueryTracing, _dbmsCounterThresholdMs, _diffDbmsCounters);
      }
    }

    /**
     * Runs the given Runnable within the criteria rules that are set up from the parameters
     * @param block - Runnable to be run
     * @param stackHolder - if profiling, where to put the result ProfilerStack (may be null)
     * @throws Exception if the runnable throws one
     */
    public void profileBlock(ProfilerStackHolder stackHolder, GWRunnable block) throws Exception {
      // Passes the option values as they stand now, so with calls made later do not affect this
      // run.
      Profiler.maybeProfileBlock(_toProfile, _entryPoint, _entryPointDetail, _hiResTime, _allowStackTraceTracking, _queryOptimizerTracing, _extendedQueryTracing, _dbmsCounterThresholdMs, _diffDbmsCounters, stackHolder, block);
    }

    /**
     * Indicates use of HiRes timer to get timestamps for events related to query tracking in codeMap
     * @return this ProfilerStart (fluent API).
     */
    public ProfilerStart withHiResTime() {
      _hiResTime = true;
      return this;
    }

    /**
     * Indicates tracking of stack traces for queries.
     * @return this ProfilerStart (fluent API).
     */
    public ProfilerStart withStackTraceTracking() {
      _allowStackTraceTracking = true;
      return this;
    }

    /**
     * Indicates tracing of Oracle's query optimizer
     * @return this ProfilerStart (fluent API).
     */
    public ProfilerStart withQueryOptimizerTracing() {
      _queryOptimizerTracing = true;
      return this;
    }

    /**
     * Indicates tracing of MS SQL's extended events querying
     * @return this ProfilerStart (fluent API).
     */
    public ProfilerStart withExtendedQueryTracing() {
      _extendedQueryTracing = true;
      return this;
    }

    /**
     * Set how long a query needs to take (in ms, as measured by HiRes time) before DBMS counters are retrieved and added to the StubSQL immediately preceding the query
     * @param dbmsCounterThresholdMs the number of ms a query needs to take
     * @return this ProfilerStart (fluent API).
     */
    public ProfilerStart withDbmsCounterThresholdMs(int dbmsCounterThresholdMs) {
      // The value is stored without any range check; 0 is the default.
      _dbmsCounterThresholdMs = dbmsCounterThresholdMs;
      return this;
    }

    /**
     * Determines whether DBMS counters are returned as diffs from a starting point, or as raw values.
     * @param diffDbmsCounters true == difference from starting point, false == raw counter values
     * @return this ProfilerStart (fluent API).
     */
    public ProfilerStart withDiffDbmsCounters(boolean diffDbmsCounters) {
      // Unlike the other with methods this takes an argument, so the option can be turned off
      // again.
      _diffDbmsCounters = diffDbmsCounters;
      return this;
    }
  }
}

package gw.api.profiler;

import gw.lang.PublishInGosu;
import gw.pl.util.GWRunnable;

import java.util.concurrent.Callable;

@PublishInGosu
public class Profiler {
  /**
   * prevent direct construction of Profiler
   */
  private Profiler() {
  }

  /**
   * Determine if the Profiler is enabled for this thread.
   *
   * @return true if profiling is enabled, otherwise false
   */
  public static boolean isProfilerEnabledForThisThread() {
    return com.elnovio.commons.profiler.Profiler.isProfilerEnabledForThisThread();
  }

  /**
   * Pops a Profiler Frame that started with push.
   *
   * @param profilerFrame The frame to close
   */
  public static void pop(final ProfilerFrame profilerFrame) {
    com.elnovio.commons.profiler.Profiler.pop(profilerFrame);
  }

  /**
   * Get the top of the call frame stack.
   * @return the current stack frame.
   */
  public static ProfilerFrame peek() {
    return com.elnovio.commons.profiler.Profiler.peek();
  }

  /**
   * Push a profiler frame with the specified tag on to the stack. 
   * <p>
   * Prefer the profileBlock variants if you are not sure whether profiling is enabled.
   * </p>
   * @param id the tag of the frame
   * @return the pushed stack frame.
   */
  public static ProfilerFrame push(final ProfilerTag id) {
    return com.elnovio.commons.profiler.Profiler.push(id);
  }

  /**
   * This method initiates profiling for the current thread.
   *
   * @param id                      The entryPoint ProfilerTag to profile.
   * @param memberName              The entry point detail.
   * @param hiresTime               indicates if hi resolution time should be used
   * @param allowStackTraceTracking allows stack trace tracking
   * @return ProfilerFrame          The current active ProfilerFrame
   */
  public static ProfilerFrame enterProfiling(ProfilerTag id, String memberName, boolean hiresTime, boolean allowStackTraceTracking,
                                             boolean queryOptimizerTracing, boolean extendedQueryTracing, int minimumDBMSCounterThresholdMilli, boolean diffDBMSCounters) {
    // minimumDBMSCounterThresholdMilli is in milliseconds.
    return com.elnovio.commons.profiler.Profiler.enterProfiling(id, memberName, hiresTime, allowStackTraceTracking, queryOptimizerTracing, extendedQueryTracing, minimumDBMSCounterThresholdMilli, diffDBMSCounters);
  }

  /**
   * This method causes the current thread to leave profiling mode.
   *
   * @return the resultant profiler stack.
   */
  public static ProfilerStack exitProfiling() {
    return com.elnovio.commons.profiler.Profiler.exitProfiling();
  }

  /**
   * Helper method that will execute a block of runnable code, profiling it if requested.
   *
   * @param profile indicates if the block should be profiled
   * @param id  the profile tag to use for profiling
   * @param clientId the entry point detail used to distinguish this profiler call from others with the same tag.
   * @param hiResTime indicate if hi-res time measurement should be used or not
   * @param allowStackTraceTracking indicates if stack traces should be enabled or not
   * @param queryOptimizerTracing indicates if query optimizer tracing should be employed or not
   * @param extendedQueryTracing indicates if extended query tracing should be employed or not
   * @param minimumDBMSCounterThresholdMilli DBMS counter threshold in milliseconds
   * @param diffDBMSCounters use diff of DBMS counters
   * @param stackHolder a ProfilerStackHolder which will hold the generated ProfilerStack after the block is executed
   * @param block the block of code to be executed
   * @throws Exception
   */
  public static void maybeProfileBlock(boolean profile, ProfilerTag id, String clientId, boolean hiResTime, boolean allowStackTraceTracking, 
      boolean queryOptimizerTracing, boolean extendedQueryTracing, int minimumDBMSCounterThresholdMilli, boolean diffDBMSCounters,
      ProfilerStackHolder stackHolder, GWRunnable block) throws Exception {
    // The entry point detail is set even when not profiling, so clientId stays available while the
    // block runs.
    try {
      if(profile) {
        enterProfiling(id, clientId, hiResTime, allowStackTraceTracking, queryOptimizerTracing, extendedQueryTracing, minimumDBMSCounterThresholdMilli, diffDBMSCounters);
      } else {
        com.elnovio.commons.profiler.Profiler.setEntryPointDetail(clientId);
      }
      block.run();
    } finally {
      if(profile) {
        ProfilerStack stack = exitProfiling();
        // A null stack leaves whatever the holder already had.
        if (stackHolder != null && stack != null) {
          stackHolder.setProfilerStack(stack);
        }
      } else {
        com.elnovio.commons.profiler.Profiler.unsetEntryPointDetail();
      }
    }
  }
  /**
   * Both factories pass straight through to the commons profiler with the same tag, member name
   * and delegate.
   */
  public static GWRunnable createPotentiallyProfiledRunnable(ProfilerTag id, String memberName, GWRunnable delegate){
    return com.elnovio.commons.profiler.Profiler.createPotentiallyProfiledRunnable(id, memberName, delegate);
  }
  public static <V> Callable<V> createPotentiallyProfiledCallable(ProfilerTag id, String memberName, Callable<V> delegate) {
    return com.elnovio.commons.profiler.Profiler.createPotentiallyProfiledCallable(id, memberName, delegate);
  }

  /**
   * This class can be used to initialize profiling at one part of the code
   * and perform the profiling of a block of code elsewhere.
   */
  public static class ProfilerStart {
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
     * Every option starts off, and the DBMS counter threshold starts at 0 ms. The with* methods
     * below switch options on.
     */
    public ProfilerStart(boolean toProfile, ProfilerTag entryPoint, String entryPointDetail) {
      _toProfile = toProfile;
      _entryPoint = entryPoint;
      _entryPointDetail = entryPointDetail;
      _hiResTime= false;
      _allowStackTraceTracking=false;
      _queryOptimizerTracing=false;
      _extendedQueryTracing=false;
      _dbmsCounterThresholdMs=0;
      _diffDbmsCounters=false;
    }

    /**
     * Immediately enters profiling if toProfile is true
     */
    public void enterProfiling() {
      // Does nothing when toProfile is false, and never exits profiling; the caller must end it.
      if (_toProfile) {
        Profiler.enterProfiling(_entryPoint, _entryPointDetail, _hiResTime, _allowStackTraceTracking, _queryOptimizerTracing, _extendedQueryTracing, _dbmsCounterThresholdMs, _diffDbmsCounters);
      }
    }

    /**
     * helper method for execution of a block while optionally profiling and optionally holding the resulting ProfilerStack 
     */
    public void profileBlock (ProfilerStackHolder stackHolder, GWRunnable block) throws Exception {
      // Options are read at call time, so every with* call must come before this one.
      Profiler.maybeProfileBlock(_toProfile, _entryPoint, _entryPointDetail, _hiResTime, _allowStackTraceTracking, _queryOptimizerTracing, _extendedQueryTracing, _dbmsCounterThresholdMs, _diffDbmsCounters, stackHolder, block);
    }

    /**
     * The with* methods change this instance and return it, so they can be chained. They are not
     * thread-safe if the instance is shared.
     */
    public ProfilerStart withHiResTime() {
      _hiResTime = true;
      return this;
    }

    public ProfilerStart withStackTraceTracking() {
      _allowStackTraceTracking = true;
      return this;
    }

    public ProfilerStart withQueryOptimizerTracing() {
      _queryOptimizerTracing = true;
      return this;
    }

    public ProfilerStart withExtendedQueryTracing() {
      _extendedQueryTracing = true;
      return this;
    }

    public ProfilerStart withDbmsCounterThresholdMs(int dbmsCounterThresholdMs) {
      _dbmsCounterThresholdMs = dbmsCounterThresholdMs;
      return this;
    }

    public ProfilerStart withDiffDbmsCounters(boolean diffDbmsCounters) {
      _diffDbmsCounters = diffDbmsCounters;
      return this;
    }
  }
}

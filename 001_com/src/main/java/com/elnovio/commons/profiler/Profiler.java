package com.elnovio.commons.profiler;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.GWRunnable;
import com.elnovio.util.ScopedThreadLocal;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

/**
 * Static entry point for per-thread profiling. Stacks live in scoped thread-locals; only the
 * application context client is shared by all threads.
 */
public final class Profiler {
  /**
   * The stack of the profile running on this thread; null means profiling is off for the thread.
   */
  private static final ScopedThreadLocal<CaptureTimeProfilerStack> LOCAL_PROFILER_STACK = new ScopedThreadLocal<CaptureTimeProfilerStack>( ScopedThreadLocal.STATIC_SCOPE );
  /**
   * The stack this thread's profile reports to: its own, or the spawning thread's when run through
   * createPotentiallyProfiledRunnable.
   */
  private static final ScopedThreadLocal<CaptureTimeProfilerStack> PARENT_PROFILER_STACK = new ScopedThreadLocal<CaptureTimeProfilerStack>( ScopedThreadLocal.STATIC_SCOPE );
  /**
   * Only read by getEntryPoint while no stack is active.
   */
  private static final ScopedThreadLocal<String> ENTRY_POINT = new ScopedThreadLocal<String>( ScopedThreadLocal.STATIC_SCOPE );
  /**
   * Shared by all threads and replaced by setApplicationContextClient.
   */
  private static ApplicationContextClient _applicationContextClient = ApplicationContextClient.NULL;
  protected static final String ENTRY_POINT_ATTRIBUTE = "EntryPoint";
  protected static final String START_TIME_COUNTER = "StartTime";

  private Profiler() {
  }

  public static void start() throws Exception {
    ProfilerBackground.start();
  }

  public static void stop() throws Exception {
    ProfilerBackground.stop();
  }

  /**
   * Enables profiling for the current thread
   * 
   * @param entryPointTag
   *          Entry point tag
   * @param entryPointDetail
   *          Entry point detail information
   * @param hiResTime
   *          High resolution timer
   * @param allowStackTraceTracking
   *          Stack trace tracking
   * @param queryOptimizerTracing
   *          Query Optimizer Tracing
   * @param extendedQueryTracing
   *          Extended Query Tracing
   * @param dbmsCounterThresholdMs
   *          Threshold for DBMS counter snapshots in ms
   * @param diffDbmsCounters
   *          Capture DBMS counter deltas
   * 
   * @return if profiling is started returns ProfilerFrame of entry point
   */
  public static ProfilerFrame enterProfiling( ProfilerTag entryPointTag, String entryPointDetail, boolean hiResTime, boolean allowStackTraceTracking, boolean queryOptimizerTracing, boolean extendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters ) {
    try {
      // An IOException from creating the temp-file store is rethrown unchecked. The minimum
      // elapsed time is always -1 on this path.
      final CaptureTimeProfilerBackingStore backingStore = new TempFileCaptureTimeProfilerBackingStore();
      return Profiler.enterProfiling( entryPointTag, entryPointDetail, hiResTime, allowStackTraceTracking, queryOptimizerTracing, extendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters, new DefaultCaptureTimeProfilerBackingStore( backingStore ), -1 );
    } catch ( IOException e ) {
      throw new RuntimeException( e );
    }
  }

  /**
   * Sets the entry point detail string applied to the thread
   * 
   * @param entryPointDetail
   *          Entry point detail information
   */
  public static void setEntryPointDetail( String entryPointDetail ) {
    ENTRY_POINT.set( entryPointDetail );
  }

  static ProfilerFrame enterProfiling( ProfilerTag entryPointTag,
                                       String entryPointDetail,
                                       boolean useNanoTime,
                                       boolean allowStackTraceTracking,
                                       boolean queryOptimizerTracing,
                                       boolean extendedQueryTracing,
                                       int dbmsCounterThresholdMs,
                                       boolean diffDbmsCounters,
                                       CaptureTimeProfilerBackingStore backingStore,
                                       int minElapsedTime ) {
    // Null or empty detail is rejected before any thread-local changes.
    if ( StringUtils.isEmpty( entryPointDetail ) ) {
      throw new IllegalArgumentException( "Argument entryPointDetail is required" );
    }

    final ProfilerStack stack = getStackForCurrentThread();
    if ( stack == null ) {
      final CaptureTimeProfilerStack newStack = new CaptureTimeProfilerStack( backingStore, entryPointTag, useNanoTime, allowStackTraceTracking, queryOptimizerTracing, extendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters, minElapsedTime );
      setStackForCurrentThread( newStack );
      // Only filled when still empty, so a parent set by a spawning runnable before entering is
      // kept.
      if ( getParentStackForCurrentThread() == null ) {
        setParentStackForCurrentThread( newStack ); // Set parent stack for the current thread (this may be shared
                                                    // by spawned threads).
      }
      CaptureTimeProfilerFrame profilerFrame = newStack.getEntryPointFrame();
      profilerFrame.setPropertyValue( ENTRY_POINT_ATTRIBUTE, entryPointDetail );
      // Tracing is switched on here and switched off in exitProfiling from the same stack flags,
      // so the two must stay in step.
      if ( queryOptimizerTracing ) {
        _applicationContextClient.enableQueryOptimizerTracing( true );
      }
      if ( extendedQueryTracing ) {
        _applicationContextClient.enableExtendedQueryTracing( true );
      }
      if ( dbmsCounterThresholdMs > 0 ) {
        _applicationContextClient.captureDbmsCounterSnapshots( profilerFrame, dbmsCounterThresholdMs, diffDbmsCounters );
      }
      return profilerFrame;
    } else {
      // A second enter without exit leaves the running stack untouched.
      throw new IllegalStateException( "maybeEnterProfiling() called twice for this thread ("
        + Thread.currentThread().getName() + ")" );
    }
  }

  /**
   * Stops profiling for the current thread
   * 
   * @return ProfilerStack containing the profile stack information
   */
  public static ProfilerStack exitProfiling() {
    final StoredProfilerStack stack;
    try {
      // The outer finally still clears both thread-locals, which is a no-op here.
      if ( !hasStackForCurrentThread() ) {
        throw new IllegalStateException( "maybeExitProfiling() called " + "without corresponding enterProfiling()." );
      }

      final CaptureTimeProfilerStack capturedStack = getStackForCurrentThread();
      try {
        final CaptureTimeProfilerFrame entryPointProfilerFrame = capturedStack.getEntryPointFrame();
        // Only the entry frame may remain open. If not, this throws, the finally discards the
        // whole stack, and nothing is returned.
        if ( capturedStack.peek() != entryPointProfilerFrame ) {
          throw new IllegalStateException( "The stack is not empty when " + "closing the Profiler." );
        }
        // Closing info spans from the first push to the stack clock's current time.
        _applicationContextClient.addClosingStackContextInfo( entryPointProfilerFrame, capturedStack.getFirstPushTime(), capturedStack.getClock().currentTimeInMillis() );
        entryPointProfilerFrame.setPropertyValue( START_TIME_COUNTER, Long.toString( capturedStack.getStartTime() ) );
        if ( capturedStack.getDbmsCounterThresholdMs() > 0 ) {
          _applicationContextClient.possiblyStopCaptureIfAlreadyStarted();
        }
        // The entry frame must be popped before the stack is turned into its stored form.
        capturedStack.pop( entryPointProfilerFrame );
        stack = capturedStack.retrieveProfilerStack();
      } finally {
        // Runs even when closing fails, so tracing never stays on past the profile.
        if ( capturedStack.isQueryOptimizerTracing() ) {
          _applicationContextClient.enableQueryOptimizerTracing( false );
        }
        if ( capturedStack.isExtendedQueryTracing() ) {
          _applicationContextClient.enableExtendedQueryTracing( false );
        }
      }
    } finally {
      // Always cleared, so the thread can enter profiling again even after a failed exit.
      removeStackForCurrentThread();
      removeParentStackForCurrentThread();
    }
    return stack;
  }

  /**
   * Unsets the entry point detail string applied to the thread
   */
  public static void unsetEntryPointDetail() {
    ENTRY_POINT.reset();
  }

  /**
   * Returns the top most but not popped frame. If the profiler is not enabled then an Empty Profiler Frame will be
   * returned.
   * 
   * @return top most but not popped frame
   */
  public static ProfilerFrame peek() {
    // Off-profile callers get the shared empty frame, never null.
    if ( hasStackForCurrentThread() ) {
      final CaptureTimeProfilerStack stack = getStackForCurrentThread();
      return stack.peek();
    } else {
      return EmptyProfilerFrame.DEFAULT_EMPTY_PROFILER_FRAME;
    }
  }

  /**
   * Pops a frame. If the frame cannot be found on the current thread's stack an IllegalStateException is thrown;
   * a frame of the wrong class is only logged.
   * 
   * @param frame
   *          A frame to pop
   */
  public static void pop( ProfilerFrame frame ) {
    // No-op when the thread is not profiling. A frame not on the stack is logged and thrown; any
    // other class, including null, is only logged.
    if ( hasStackForCurrentThread() ) {
      if ( frame instanceof CaptureTimeProfilerFrame ) {
        final CaptureTimeProfilerStack stack = getStackForCurrentThread();
        boolean ret = stack.pop( ( CaptureTimeProfilerFrame )frame );
        if ( !ret ) {
          String m = "Did not find frame to pop: " + frame.getTag().getName();
          LoggerCategory.PROFILER.error( m );
          throw new IllegalStateException( m );
        }
      } else {
        // A null frame logs an empty name; a frame without a tag logs "null".
        LoggerCategory.PROFILER.error( "Pop: Profiler frame is the wrong class. Frame: " + ( frame == null ? "" : frame.getTag() == null ? null : frame.getTag().getName() ) );
      }
    }
  }

  /**
   * Returns a ProfileFrame that represents the push of the tag
   * 
   * @param tag
   *          Profiler tag to push
   * @return a ProfileFrame
   */
  public static ProfilerFrame push( ProfilerTag tag ) {
    final ProfilerFrame result;
    if ( hasStackForCurrentThread() ) {
      final CaptureTimeProfilerStack stack = getStackForCurrentThread();
      result = stack.push( tag );
      // Context info is added only for the query, update, batch-update and set-bundle-to-null
      // tags, and only when stack tracing is allowed.
      if ( stack.isAllowStackTracing() && shouldCaptureContextInfoForTag( tag ) && _applicationContextClient != null ) {
        _applicationContextClient.addApplicationContextInfo( result );
      }
    } else {
      // Without a stack, each call returns a new empty frame carrying the tag.
      result = new EmptyProfilerFrame( tag );
    }
    return result;
  }

  /**
   * Behaves the same as push(ProfilerTag); the databaseBlock flag is not used.
   * 
   * @see #push(ProfilerTag)
   * @param tag
   *          Profiler tag to push
   * @param databaseBlock
   *          whether the pushed block is a database block
   * @return a ProfileFrame
   */
  public static ProfilerFrame push( ProfilerTag tag, boolean databaseBlock ) {
    // databaseBlock is ignored; the body matches push(ProfilerTag).
    final ProfilerFrame result;
    if ( hasStackForCurrentThread() ) {
      final CaptureTimeProfilerStack stack = getStackForCurrentThread();
      result = stack.push( tag );
      if ( stack.isAllowStackTracing() && shouldCaptureContextInfoForTag( tag ) && _applicationContextClient != null ) {
        _applicationContextClient.addApplicationContextInfo( result );
      }
    } else {
      result = new EmptyProfilerFrame( tag );
    }
    return result;
  }

  private static boolean shouldCaptureContextInfoForTag( ProfilerTag tag ) {
    return tag == ProfilerTag.EXECUTE_QUERY_TAG || tag == ProfilerTag.EXECUTE_UPDATE_TAG || tag == ProfilerTag.EXECUTE_BATCH_UPDATE_TAG || tag == ProfilerTag.SET_BUNDLE_TO_NULL;
  }

  /**
   * Returns entry point detail information
   * 
   * @return entry point detail string
   */
  public static String getEntryPoint() {
    // While profiling, the stack's entry point name wins over the detail set by
    // setEntryPointDetail.
    if ( hasStackForCurrentThread() ) {
      final ProfilerStack stack = getStackForCurrentThread();
      return stack.getEntryPointName();
    } else {
      return ENTRY_POINT.get();
    }
  }

  /**
   * Returns true if stack trace tracking for current thread should be enabled
   * 
   * @return boolean
   */
  public static boolean isStackTracingEnabledForThisThread() {
    // Throws NullPointerException when the thread has no stack; check hasStackForCurrentThread
    // first.
    return getStackForCurrentThread().isAllowStackTracing();
  }

  /**
   * Returns true if the Profiler is enabled
   * 
   * @return boolean
   */
  public static boolean isProfilerEnabledForThisThread() {
    // this is true if a profile is running under the current request/thread
    return hasStackForCurrentThread();
  }

  /**
   * Returns true if the thread has a stack
   * 
   * @return boolean
   */
  public static boolean hasStackForCurrentThread() {
    return getStackForCurrentThread() != null;
  }

  public static CaptureTimeProfilerStack getStackForCurrentThread() {
    return LOCAL_PROFILER_STACK.get();
  }

  public static CaptureTimeProfilerStack getParentStackForCurrentThread() {
    return PARENT_PROFILER_STACK.get();
  }

  private static void removeStackForCurrentThread() {
    setStackForCurrentThread( null );
  }

  private static void removeParentStackForCurrentThread() {
    setParentStackForCurrentThread( null );
  }

  private static void setStackForCurrentThread( CaptureTimeProfilerStack profilerStack ) {
    LOCAL_PROFILER_STACK.set( profilerStack );
  }

  private static void setParentStackForCurrentThread( CaptureTimeProfilerStack profilerStack ) {
    PARENT_PROFILER_STACK.set( profilerStack );
  }

  public static void setApplicationContextClient( ApplicationContextClient applicationContextClient ) {
    _applicationContextClient = applicationContextClient;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static GWRunnable createPotentiallyProfiledRunnable( final ProfilerTag entryPointTag, final String entryPointDetail, final GWRunnable block ) {
    ArgCheck.nonNull( entryPointTag, "entryPointTag" );
    ArgCheck.nonBlank( entryPointDetail, "entryPointDetail" );

    // Decided on the creating thread when the runnable is built, not when it runs. When off, the
    // block is returned unwrapped.
    final boolean enabled = Profiler.isProfilerEnabledForThisThread();
    if ( enabled ) {
      final CaptureTimeProfilerStack parentStack = Profiler.getStackForCurrentThread();
      return new GWRunnable() {
        @Override
        public void run() throws Exception {
          final CaptureTimeProfilerStack previousParentStack = Profiler.getParentStackForCurrentThread();
          // Must precede enterProfiling so the parent is not replaced by the child's own stack.
          Profiler.setParentStackForCurrentThread( parentStack );
          try {
            // The child copies the parent's timer, tracing and DBMS counter settings, but gets its
            // own temp-file store.
            Profiler.enterProfiling( entryPointTag, entryPointDetail, parentStack.isHiResTime(), parentStack.isAllowStackTracing(), parentStack.isQueryOptimizerTracing(), parentStack.isExtendedQueryTracing(), parentStack.getDbmsCounterThresholdMs(), parentStack.isDiffDbmsCounters() );
          } catch ( RuntimeException e ) {
            Profiler.setParentStackForCurrentThread( previousParentStack );
            throw e;
          }
          try {
            block.run();
          } finally {
            // Runs even if the block throws, so the child's stack is always attached to the parent
            // and its thread-locals cleared.
            parentStack.addSpawnedStack( ( StoredProfilerStack )Profiler.exitProfiling() );
          }
        }
      };
    } else {
      return block;
    }
  }

  public static ProfilerStack readProfilerStack( InputStream inputStream ) throws IOException {
    return ProfilerSerializerHelper.readProfilerStack( inputStream );
  }
}

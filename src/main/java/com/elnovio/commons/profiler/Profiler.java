package com.elnovio.commons.profiler;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.intentionallogging.IntentionalLogger;
import gw.api.profiler.LoggableProfilerTag;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.pl.logging.ElapsedTime;
import gw.pl.util.ArgCheck;
import gw.pl.util.GWRunnable;
import gw.pl.util.ScopedThreadLocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Marker;

/**
 * Static entry point to the profiler. Profiling is done per thread: <code>enterProfiling()</code> creates the
 * profiler stack for the current thread, and <code>exitProfiling()</code> has to be called when the thread is
 * done with it.
 */
public final class Profiler
{
  private static final IntentionalLogger _intentionalLogger = IntentionalLogger.from( PLLoggerCategory.KPI_PROFILER );
  private static final IntentionalLogger _ignoringConfigIntentionalLogger = new ProfilerIntentionalLogger( PLLoggerCategory.KPI_PROFILER );

  /**
   * The current thread's stack. It is null whenever the thread is not profiling.
   */
  private static final ScopedThreadLocal<CaptureTimeProfilerStack> LOCAL_PROFILER_STACK = new ScopedThreadLocal<CaptureTimeProfilerStack>( ScopedThreadLocal.STATIC_SCOPE );

  /**
   * Set by enterProfiling to the new stack itself, or beforehand by a profiled runnable or
   * callable to the spawning thread's stack.
   */
  private static final ScopedThreadLocal<CaptureTimeProfilerStack> PARENT_PROFILER_STACK = new ScopedThreadLocal<CaptureTimeProfilerStack>( ScopedThreadLocal.STATIC_SCOPE );
  private static final ScopedThreadLocal<String> ENTRY_POINT = new ScopedThreadLocal<String>( ScopedThreadLocal.STATIC_SCOPE );
  // Start times (nanoseconds) of the loggable tags currently open on this thread
  private static final ScopedThreadLocal<Map<Marker, Long>> START_TIMES = new ScopedThreadLocal<Map<Marker, Long>>( ScopedThreadLocal.STATIC_SCOPE );

  /**
   * A do-nothing client, so enterProfiling and exitProfiling can call it before a real one is set.
   */
  private static ApplicationContextClient _applicationContextClient = ApplicationContextClient.NULL;

  protected static final String ENTRY_POINT_ATTRIBUTE = "EntryPoint";

  protected static final String START_TIME_COUNTER = "StartTime";

  /**
   * Private constructor.
   */
  private Profiler()
  {
  }

  /**
   * Starts the profiler explicitly. Note: This is NOT the same as saying that the profiler should profile for this thread, there is no call stack for profiling
   */
  public static void start() throws Exception
  {
    // Controls the background profiler. No stack is created for any thread.
    ProfilerBackground.start();
  }

  /**
   * Stops the profiler explicitly.
   */
  public static void stop() throws Exception
  {
    ProfilerBackground.stop();
  }

  /**
   * Starts the profiler - creating a ProfilerStack with the given entry point and entry point details and the
   * given options.
   * NOTE: If this method actually creates a new stack, then it is required that exitProfiling be called.
   *
   * @param entryPointTag           tag for the entry point.
   * @param entryPointDetail        Entry point detail, required.
   * @param hiResTime               Should high-resolution timer be used?
   * @param allowStackTraceTracking Should application context information be added?
   * @param queryOptimizerTracing   whether query optimizer tracing is enabled while the stack is active.
   * @param extendedQueryTracing    whether extended query tracing is enabled while the stack is active.
   * @param dbmsCounterThresholdMs  threshold for DBMS counter snapshots; 0 or less disables them.
   * @param diffDbmsCounters        diff the dbms counters data before storing?
   * @return the created profiler frame
   */
  public static ProfilerFrame enterProfiling( ProfilerTag entryPointTag, String entryPointDetail, boolean hiResTime, boolean allowStackTraceTracking, boolean queryOptimizerTracing, boolean extendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters )
  {
    try
    {
      // Every stack entered through this overload writes to a new temp-file store. An IOException
      // from creating it is rethrown unchecked. -1 means no minimum elapsed time.
      CaptureTimeProfilerBackingStore backingStore = new TempFileCaptureTimeProfilerBackingStore();
      return enterProfiling( entryPointTag, entryPointDetail, hiResTime, allowStackTraceTracking, queryOptimizerTracing, extendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters, new DefaultCaptureTimeProfilerBackingStore( backingStore ), -1 );
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  /**
   * Read by getEntryPoint only while this thread has no stack.
   */
  public static void setEntryPointDetail( String entryPointDetail )
  {
    ENTRY_POINT.set( entryPointDetail );
  }

  /**
   * Starts the profiler - creating a ProfilerStack with the given entry point and entry point details and the
   * given options.
   *
   * @param entryPointTag           tag for the entry point.
   * @param entryPointDetail        Entry point detail, required.
   * @param hiResTime               Should high-resolution timer be used?
   * @param allowStackTraceTracking Should application context information be added?
   * @param queryOptimizerTracing   whether query optimizer tracing is enabled while the stack is active.
   * @param extendedQueryTracing    whether extended query tracing is enabled while the stack is active.
   * @param dbmsCounterThresholdMs  threshold for DBMS counter snapshots; 0 or less disables them.
   * @param diffDbmsCounters        diff the dbms counters data before storing?
   * @param backingStore            The backing store for the new profiler stack
   * @param minElapsedTime          minimum elapsed time for the new profiler stack, -1 for none
   * @return the created profiler frame
   */
  static ProfilerFrame enterProfiling( ProfilerTag entryPointTag, String entryPointDetail, boolean hiResTime, boolean allowStackTraceTracking, boolean queryOptimizerTracing, boolean extendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters, CaptureTimeProfilerBackingStore backingStore, int minElapsedTime )
  {
    // Rejects null and empty details. A whitespace-only detail passes here, while the profiled
    // runnable and callable factories reject it.
    if( StringUtils.isEmpty( entryPointDetail ) )
    {
      throw new IllegalArgumentException( "Argument entryPointDetail is required" );
    }

    final ProfilerStack stack = getStackForCurrentThread();
    if( stack == null )
    {
      final CaptureTimeProfilerStack newStack = new CaptureTimeProfilerStack( backingStore, entryPointTag, hiResTime, allowStackTraceTracking, queryOptimizerTracing, extendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters, minElapsedTime );
      setStackForCurrentThread( newStack );

      // Track the initial parent stack
      if( getParentStackForCurrentThread() == null )
      {
        setParentStackForCurrentThread( newStack );
      }

      CaptureTimeProfilerFrame profilerFrame = newStack.getEntryPointFrame();
      profilerFrame.setPropertyValue( ENTRY_POINT_ATTRIBUTE, entryPointDetail );

      // Tracing is switched on only when a new stack is created. exitProfiling switches it off by
      // reading the same flags from the stack.
      if( queryOptimizerTracing )
      {
        _applicationContextClient.enableQueryOptimizerTracing(true);
      }

      if( extendedQueryTracing )
      {
        _applicationContextClient.enableExtendedQueryTracing(true);
      }

      // A threshold of 0 or less disables DBMS counter snapshots.
      if(dbmsCounterThresholdMs > 0)
      {
        _applicationContextClient.captureDbmsCounterSnapshots(profilerFrame, dbmsCounterThresholdMs, diffDbmsCounters);
      }

      return profilerFrame;
    }
    else
    {
      // Nested stacks are not supported
      throw new IllegalStateException( "maybeEnterProfiling() called twice for this thread (" +
                                       Thread.currentThread().getName() + ")" );
    }
  }

  /**
   * Pops the entry point frame and removes the profiler stack of the current thread.
   *
   * @return profiler stack for the current thread, or null if none was entered.
   */
  public static ProfilerStack exitProfiling()
  {
    try
    {
      if( hasStackForCurrentThread() )
      {
        final CaptureTimeProfilerStack stack = getStackForCurrentThread();
        try
        {
          CaptureTimeProfilerFrame entryPointProfilerFrame = stack.getEntryPointFrame();
          // Any frame still open above the entry frame is an error. The finally blocks still turn
          // tracing off and clear both thread locals.
          if( stack.peek() != entryPointProfilerFrame )
          {
            throw new IllegalStateException( "The stack is not empty when closing the Profiler. The top of the stack is: " +
                                             ( stack.peek() == null ? null : stack.peek().getTag().getName() ) );
          }

          _applicationContextClient.addClosingStackContextInfo( entryPointProfilerFrame, stack.getFirstPushTime(), stack.getClock().currentTimeInMillis() );

          // Record the start time on the entry point frame.
          entryPointProfilerFrame.setPropertyValue( START_TIME_COUNTER, Long.toString( stack.getStartTime() ) );

          if( stack.getDbmsCounterThresholdMs() > 0 )
          {
            _applicationContextClient.possiblyStopCaptureIfAlreadyStarted();
          }

          // The entry frame is popped last, after its start time and context info are recorded.
          stack.pop( entryPointProfilerFrame );

          return stack.retrieveProfilerStack();
        }
        finally
        {
          if( stack.isQueryOptimizerTracing() )
          {
            _applicationContextClient.enableQueryOptimizerTracing( false );
          }

          if( stack.isExtendedQueryTracing() )
          {
            _applicationContextClient.enableExtendedQueryTracing( false );
          }
        }
      }
      else
      {
        // An exit without a matching enter only logs and returns null. The outer finally still
        // clears the thread locals.
        PLLoggerCategory.PROFILER.error( "maybeExitProfiling() called without corresponding enterProfiling()." );
        return null;
      }
    }
    finally
    {
      // Runs even when an exception is thrown, so the next enterProfiling on this thread can
      // create a fresh stack.
      removeStackForCurrentThread();
      removeParentStackForCurrentThread();
    }
  }

  /**
   * Clears the entry point detail of the current thread.
   */
  public static void unsetEntryPointDetail()
  {
    ENTRY_POINT.reset();
  }

  /**
   * Returns the top of the stack for the current thread.
   *
   * @return the top of the stack for current thread. If no profiling is going on, an empty profiler frame
   *         is returned.
   */
  public static ProfilerFrame peek()
  {
    if( hasStackForCurrentThread() )
    {
      final CaptureTimeProfilerStack stack = getStackForCurrentThread();
      return stack.peek();
    }
    else
    {
      // One shared empty frame is returned when this thread is not profiling.
      return EmptyProfilerFrame.DEFAULT_EMPTY_PROFILER_FRAME;
    }
  }

  /**
   * Removes the given profiler frame.
   *
   * @param profilerFrame the profiler frame to remove.
   */
  public static void pop( final ProfilerFrame profilerFrame )
  {
    if( profilerFrame == null )
    {
      // A null frame is ignored. No post-execution logging happens.
      PLLoggerCategory.PROFILER.error( "Pop: Profiler frame is null" );
      return;
    }

    if( hasStackForCurrentThread() )
    {

      // A frame of another class, such as the EmptyProfilerFrame from push, is logged but neither
      // popped nor thrown.
      if( profilerFrame instanceof CaptureTimeProfilerFrame )
      {
        CaptureTimeProfilerStack stack = getStackForCurrentThread();
        boolean ret = stack.pop( ( CaptureTimeProfilerFrame ) profilerFrame );
        // If the frame is not in the stack, the exception skips doPostExecutionLogging.
        if( ret == false )
        {
          String m = "Did not find frame to pop: " + profilerFrame.getTag().getName();
          PLLoggerCategory.PROFILER.error( m );
          throw new IllegalStateException( m );
        }
      }
      else
      {
        PLLoggerCategory.PROFILER.error( "Pop: Profiler frame is the wrong class (" +
                                         profilerFrame.getClass().getName() +
                                         "). Frame: " +
                                         ( profilerFrame.getTag() == null ? null : profilerFrame.getTag().getName() ) );
      }
    }
    // Runs whether or not a stack exists, matching push, which pre-logs without one.
    doPostExecutionLogging( profilerFrame.getTag() );
  }

  /**
   * Adds the given ProfilerTag to to the call stack in the Profiler.
   *
   * @param tag that indicates which method to put on the call stack in the Profiler.
   * @return the newly pushed stack frame.
   */
  public static ProfilerFrame push( final ProfilerTag tag )
  {
    // Pre-execution logging happens even when this thread is not profiling.
    doPreExecutionLogging( tag );
    ProfilerFrame result;
    if( hasStackForCurrentThread() )
    {
      final CaptureTimeProfilerStack stack = getStackForCurrentThread();
      result = stack.push( tag );
      if( stack.isAllowStackTracing() )
      {
        // Add in special application context information
        if( shouldCaptureContextInfoForTag( tag ) &&
            _applicationContextClient != null )
        {
          _applicationContextClient.addApplicationContextInfo( result );
        }
      }
    }
    else
    {
      // Create a dummy frame just for our own updating of a profiler frame. It is in no stack
      result = new EmptyProfilerFrame( tag );
    }
    return result;
  }

  private static void doPreExecutionLogging( ProfilerTag tag )
  {
    if( tag instanceof LoggableProfilerTag )
    {
      final Marker marker = ( ( LoggableProfilerTag ) tag ).getMarker();

      if( PLDependencies.getIntentionalLoggingConfiguration().isEnabled( marker ) )
      {
        Map<Marker, Long> startTimesStorage = START_TIMES.get();
        if( startTimesStorage == null )
        {
          startTimesStorage = new HashMap<Marker, Long>();
          START_TIMES.set( startTimesStorage );
        }

        // A nested push of the same marker replaces the outer start time. The inner pop removes
        // the entry, so the outer pop finds none and logs no stop.
        Long oldValue = startTimesStorage.put( marker, System.nanoTime() );
        if( oldValue != null )
        {
          PLLoggerCategory.PROFILER.warn( "The " + tag.getName() + " tag is probably nested. Please consider whether this is the right solution." );
        }

        // A start is logged only when the marker is enabled in the intentional logging
        // configuration.
        _intentionalLogger.logStart( marker );
      }
    }
  }

  private static void doPostExecutionLogging( ProfilerTag tag )
  {
    if( tag instanceof LoggableProfilerTag )
    {
      final Marker marker = ( ( LoggableProfilerTag ) tag ).getMarker();
      Map<Marker, Long> startTimeStorage = START_TIMES.get();

      if( startTimeStorage != null )
      {
        // A stop is logged only for a marker whose start time was recorded. For example, a start
        // 1,500,000 ns earlier is logged as 1.5 ms.
        Long startTime = startTimeStorage.remove( marker );
        if( startTime != null )
        {
          _ignoringConfigIntentionalLogger.logStop( marker, ElapsedTime.of( System.nanoTime() - startTime, TimeUnit.NANOSECONDS ) );
        }
      }
    }
  }

  /**
   * Adds the given ProfilerTag to to the call stack in the Profiler.
   *
   * @param tag that indicates which method to put on the call stack in the Profiler.
   * @return the newly pushed stack frame.
   */
  public static ProfilerFrame push( final ProfilerTag tag, boolean databaseBlock )
  {
    // Unlike push(tag), this records no start time. A pop of a loggable tag pushed this way can
    // remove a start time recorded by an outer push of the same marker.
    ProfilerFrame result;
    if( hasStackForCurrentThread() )
    {
      final CaptureTimeProfilerStack stack = getStackForCurrentThread();
      result = stack.push( tag );
      if( stack.isAllowStackTracing() )
      {
        // Add in special application context information
        if( shouldCaptureContextInfoForTag( tag ) &&
            _applicationContextClient != null )
        {
          _applicationContextClient.addApplicationContextInfo( result );
        }
      }
    }
    else
    {
      // Create a dummy frame just for our own updating of a profiler frame. It is in no stack
      result = new EmptyProfilerFrame( tag );
    }
    return result;
  }

  /**
   * Returns whether we should capture application context info for the given tag
   *
   * @param tag the tag
   * @return whether we should capture application context information for the given tag
   */
  private static boolean shouldCaptureContextInfoForTag( final ProfilerTag tag )
  {
    return ProfilerTag.isDBTag( tag ) ||
           tag == ProfilerTag.SET_BUNDLE_TO_NULL;
  }

  /**
   * @return the entry point information for the profiler stack
   */
  public static String getEntryPoint()
  {

    // Uses the stack's entry point name while profiling. Otherwise it uses the detail from
    // setEntryPointDetail, which is null if none was set.
    if( hasStackForCurrentThread() )
    {
      final ProfilerStack stack = getStackForCurrentThread();

      return stack.getEntryPointName();
    }
    else
    {
      return ENTRY_POINT.get();
    }
  }

  /**
   * @return Whether stack tracing has been enabled for this thread.
   */
  public static boolean isStackTracingEnabledForThisThread()
  {
    // Throws NullPointerException when this thread has no stack. Check hasStackForCurrentThread
    // first.
    return getStackForCurrentThread().isAllowStackTracing();
  }

  /**
   * @return Whether a profiler single thread session is going on for this thread.
   */
  public static boolean isProfilerEnabledForThisThread()
  {
    return hasStackForCurrentThread();
  }

  /**
   * @return Whether the profiler has a profiler stack going on this thread.
   */
  public static boolean hasStackForCurrentThread()
  {
    return getStackForCurrentThread() != null;
  }

  /**
   * Gets the local profiler stack for this thread.
   *
   * @return the local profiler stack for this thread
   */
  public static CaptureTimeProfilerStack getStackForCurrentThread()
  {
    return LOCAL_PROFILER_STACK.get();
  }

  /**
   * Returns the most recently used parent profiler stack for the current thread.
   *
   * @return most recently used parent profiler stack for the current thread
   */
  public static CaptureTimeProfilerStack getParentStackForCurrentThread()
  {
    return PARENT_PROFILER_STACK.get();
  }

  @VisibleForTesting
  static void removeStartTimesForCurrentThread()
  {
    // The next loggable push creates a fresh map.
    START_TIMES.set( null );
  }

  private static void removeStackForCurrentThread()
  {
    setStackForCurrentThread( null );
  }

  private static void removeParentStackForCurrentThread()
  {
    setParentStackForCurrentThread( null );
  }

  private static void setStackForCurrentThread( final CaptureTimeProfilerStack stack )
  {
    LOCAL_PROFILER_STACK.set( stack );
  }

  private static void setParentStackForCurrentThread( final CaptureTimeProfilerStack stack )
  {
    PARENT_PROFILER_STACK.set( stack );
  }

  public static void setApplicationContextClient( ApplicationContextClient applicationContextClient )
  {
    _applicationContextClient = applicationContextClient;
  }

  /**
   * Capture the current stack and create a profiled runnable only if profiling is enabled.
   * <p/>
   * If not, then the given runnable is returned.
   */
  public static GWRunnable createPotentiallyProfiledRunnable( final ProfilerTag entryPointTag, final String entryPointDetail, final GWRunnable block )
  {
    ArgCheck.nonNull( entryPointTag, "entryPointTag" );
    ArgCheck.nonBlank( entryPointDetail, "entryPointDetail" );
    // The decision is made on the creating thread when the wrapper is built. If that thread is not
    // profiling, the block is returned as is.
    boolean enabled = isProfilerEnabledForThisThread();
    if( enabled )
    {
      final CaptureTimeProfilerStack parentStack = getStackForCurrentThread();
      return () -> {
        final CaptureTimeProfilerStack previousParentStack = getParentStackForCurrentThread();
        // Set before enterProfiling so it is kept as this thread's parent.
        setParentStackForCurrentThread( parentStack );
        try
        {
          // The child stack inherits the parent's options and uses a new temp-file backing store.
          enterProfiling( entryPointTag, entryPointDetail, parentStack.isHiResTime(), parentStack.isAllowStackTracing(), parentStack.isQueryOptimizerTracing(), parentStack.isExtendedQueryTracing(), parentStack.getDbmsCounterThresholdMs(), parentStack.isDiffDbmsCounters()
          );
        }
        catch( RuntimeException e )
        {
          // Nothing was entered, so no exit: a profile already running on this thread stays open.
          setParentStackForCurrentThread( previousParentStack );
          throw e;
        }
        try
        {
          block.run();
        }
        finally
        {
          // Runs even when the block throws. The child's finished stack is attached to the parent
          // as a spawned stack, and nothing is attached when exit returns null.
          final ProfilerStack stack = exitProfiling();
          if( stack != null )
          {
            parentStack.addSpawnedStack( (StoredProfilerStack) stack );
          }
        }
      };
    }
    else
    {
      return block;
    }
  }

  /**
   * Capture the current stack and create a profiled callable only if profiling is enabled.
   * <p/>
   * If not, then the given callable is returned.
   */
  public static <V> Callable<V> createPotentiallyProfiledCallable( final ProfilerTag entryPointTag, final String entryPointDetail, final Callable<V> block )
  {
    ArgCheck.nonNull( entryPointTag, "entryPointTag" );
    ArgCheck.nonBlank( entryPointDetail, "entryPointDetail" );
    boolean enabled = isProfilerEnabledForThisThread();
    if( enabled )
    {
      final CaptureTimeProfilerStack parentStack = getStackForCurrentThread();
      return () -> {
        final CaptureTimeProfilerStack previousParentStack = getParentStackForCurrentThread();
        setParentStackForCurrentThread( parentStack );
        try
        {
          enterProfiling( entryPointTag, entryPointDetail, parentStack.isHiResTime(), parentStack.isAllowStackTracing(), parentStack.isQueryOptimizerTracing(), parentStack.isExtendedQueryTracing(), parentStack.getDbmsCounterThresholdMs(), parentStack.isDiffDbmsCounters() );
        }
        catch( RuntimeException e )
        {
          setParentStackForCurrentThread( previousParentStack );
          throw e;
        }
        try
        {
          // The block's result is returned only after the finally block has exited profiling.
          // Exceptions propagate after the same cleanup.
          return block.call();
        }
        finally
        {
          final ProfilerStack stack = exitProfiling();
          if( stack != null )
          {
            parentStack.addSpawnedStack( (StoredProfilerStack) stack );
          }
        }
      };
    }
    else
    {
      return block;
    }
  }

  public static ProfilerStack readProfilerStack( InputStream stream ) throws IOException
  {
    return ProfilerSerializerHelper.readProfilerStack( stream );
  }
}

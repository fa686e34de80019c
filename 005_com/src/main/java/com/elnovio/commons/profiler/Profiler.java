/*
 * Keeps one profiling stack per thread in scoped thread-locals and offers static calls to open a
 * profiled section, push and pop timed frames inside it, and close it. enterProfiling builds the
 * stack and its entry-point frame, push and pop nest frames above it, and exitProfiling checks
 * that only the entry frame is left, records closing data, pops it and returns the finished stack
 * while clearing the thread's state. On a thread with no stack, push hands back a placeholder
 * frame and peek a shared empty frame, so instrumented code runs the same either way. Loggable
 * tags also get start and stop log lines, timed through a per-thread map keyed by marker. The
 * wrapper factories copy a profiled thread's settings into tasks run on other threads and attach
 * the stacks those tasks produce to the spawning thread's stack.
 */
package com.elnovio.commons.profiler;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.profiler.LoggableProfilerTag;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;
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
 * Profiling API.
 */
public final class Profiler {

  // This is the stack of the actually executing thread
  private static final ScopedThreadLocal<CaptureTimeProfilerStack> LOCAL_PROFILER_STACK = new ScopedThreadLocal<>(ScopedThreadLocal.STATIC_SCOPE);

  // This is the stack of the thread that executed enterProfiling();
  private static final ScopedThreadLocal<CaptureTimeProfilerStack> PARENT_PROFILER_STACK = new ScopedThreadLocal<>(ScopedThreadLocal.STATIC_SCOPE);

  /**
   * Detail string from setEntryPointDetail; getEntryPoint reads it only when the thread has no
   * stack, and enterProfiling never reads it.
   */
  private static final ScopedThreadLocal<String> ENTRY_POINT = new ScopedThreadLocal<>(ScopedThreadLocal.STATIC_SCOPE);
  /**
   * Maps each loggable tag's marker to the System.nanoTime() value taken when it was pushed;
   * created lazily in doPreExecutionLogging and drained in doPostExecutionLogging.
   */
  private static final ScopedThreadLocal<Map<Marker, Long>> START_TIMES = new ScopedThreadLocal<>(ScopedThreadLocal.STATIC_SCOPE);

  /**
   * A plain static shared by every thread, not a thread-local; it starts as the NULL client and
   * setApplicationContextClient swaps it for all threads at once.
   */
  private static ApplicationContextClient _applicationContextClient = ApplicationContextClient.NULL;

  /**
   * Property keys written onto the entry-point frame: the detail text on entry and the stack's
   * start time on exit.
   */
  protected static final String ENTRY_POINT_ATTRIBUTE = "EntryPoint";
  protected static final String START_TIME_COUNTER = "StartTime";

  private Profiler() {
  }

  /**
   * Delegates to ProfilerBackground, which creates the single background executor; stop shuts that
   * executor down again.
   */
  public static void start() throws Exception {
    ProfilerBackground.start();
  }

  public static void stop() throws Exception {
    ProfilerBackground.stop();
  }

  /**
   * Enters profiling mode for this thread.
   */
  public static ProfilerFrame enterProfiling(ProfilerTag entryPointTag, String entryPointDetail,
                                             boolean hiResTime, boolean allowStackTraceTracking,
                                             boolean queryOptimizerTracing, boolean extendedQueryTracing,
                                             int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // Public form of enterProfiling: gives the stack a temp-file backing store and passes -1 as
    // minElapsedTime.
    try {
      CaptureTimeProfilerBackingStore backingStore = new TempFileCaptureTimeProfilerBackingStore();
      return enterProfiling(entryPointTag, entryPointDetail, hiResTime, allowStackTraceTracking,
        queryOptimizerTracing, extendedQueryTracing, dbmsCounterThresholdMs,
        diffDbmsCounters, new DefaultCaptureTimeProfilerBackingStore(backingStore), -1);
    } catch (IOException e) {
      // Creating the temp-file store can throw IOException, which is rethrown unchecked so callers
      // need no throws clause.
      throw new RuntimeException(e);
    }
  }

  /**
   * Sets the entry point detail for this thread.
   */
  public static void setEntryPointDetail(String entryPointDetail) {
    ENTRY_POINT.set(entryPointDetail);
  }

  static ProfilerFrame enterProfiling(ProfilerTag entryPointTag, String entryPointDetail,
                                      boolean hiResTime, boolean allowStackTraceTracking, boolean queryOptimizerTracing,
                                      boolean extendedQueryTracing, int dbmsCounterThresholdMs,
                                      boolean diffDbmsCounters, CaptureTimeProfilerBackingStore backingStore,
                                      int minElapsedTime) {
    // Null or empty detail is rejected before any thread state changes, so a failed call leaves
    // the thread unprofiled.
    if (StringUtils.isEmpty(entryPointDetail)) {
      throw new IllegalArgumentException("Argument entryPointDetail is required");
    }

    // A stack that is already present means this thread entered without exiting; that case ends in
    // the IllegalStateException below.
    ProfilerStack stack = getStackForCurrentThread();
    if (stack == null) {
      CaptureTimeProfilerStack newStack = new CaptureTimeProfilerStack(backingStore, entryPointTag, hiResTime,
        allowStackTraceTracking, queryOptimizerTracing, extendedQueryTracing, dbmsCounterThresholdMs,
        diffDbmsCounters, minElapsedTime);
      setStackForCurrentThread(newStack);
      // The parent is set only when empty: the wrappers set it to the spawning thread's stack
      // before calling here, and on any other thread the new stack becomes its own parent.
      if (getParentStackForCurrentThread() == null) {
        setParentStackForCurrentThread(newStack);
      }

      // The entry-point frame is the bottom frame of the new stack and the one returned;
      // exitProfiling requires it to be on top again before closing.
      CaptureTimeProfilerFrame profilerFrame = newStack.getEntryPointFrame();
      profilerFrame.setPropertyValue(ENTRY_POINT_ATTRIBUTE, entryPointDetail);
      // Tracing switched on here is switched off in exitProfiling's finally block, which reads the
      // same flags back from the stack.
      if (queryOptimizerTracing) {
        _applicationContextClient.enableQueryOptimizerTracing(true);
      }

      if (extendedQueryTracing) {
        _applicationContextClient.enableExtendedQueryTracing(true);
      }

      // A threshold of zero or less turns snapshots off; exitProfiling tests the same stored
      // threshold before stopping the capture.
      if (dbmsCounterThresholdMs > 0) {
        _applicationContextClient.captureDbmsCounterSnapshots(profilerFrame, dbmsCounterThresholdMs,
          diffDbmsCounters);
      }

      return profilerFrame;
    } else {
      // Thrown for a second entry on the same thread without an exitProfiling in between.
      throw new IllegalStateException("maybeEnterProfiling() called twice for this thread (" +
        Thread.currentThread().getName() + ")");
    }
  }

  /**
   * Exits profiling mode for this thread.
   */
  public static ProfilerStack exitProfiling() {
    // The outer finally always clears both thread-locals, even when closing throws or no stack
    // exists, so the thread can enter profiling again later.
    try {
      if (hasStackForCurrentThread()) {
        CaptureTimeProfilerStack stack = getStackForCurrentThread();
        try {
          CaptureTimeProfilerFrame entryPointProfilerFrame = stack.getEntryPointFrame();

          // Any frame pushed but never popped sits above the entry frame and makes this throw; the
          // finally blocks still turn tracing off and clear the thread.
          if (stack.peek() != entryPointProfilerFrame) {
            throw new IllegalStateException("The stack is not empty when closing the Profiler. The top of the stack is: " + (stack.peek() == null ? null : stack.peek().getTag().getName()));
          }
          // Closing data gets the time of the stack's first push and the current time from the
          // stack's own clock.
          _applicationContextClient.addClosingStackContextInfo(entryPointProfilerFrame, stack.getFirstPushTime(),
            stack.getClock().currentTimeInMillis());
          // Start time is stored as a decimal string property on the entry frame.
          entryPointProfilerFrame.setPropertyValue(START_TIME_COUNTER, Long.toString(stack.getStartTime()));

          if (stack.getDbmsCounterThresholdMs() > 0) {
            _applicationContextClient.possiblyStopCaptureIfAlreadyStarted();
          }
          //We are trusting the stack at this point that the entry point frame is the top of the stack
          stack.pop(entryPointProfilerFrame);
          // The entry frame must be popped before the finished stack is taken.
          return stack.retrieveProfilerStack();
        } finally {
          // Flags come from the stack, i.e. the values given at entry, so only tracing this stack
          // turned on is turned off.
          if (stack.isQueryOptimizerTracing()) {
            _applicationContextClient.enableQueryOptimizerTracing(false);
          }

          if (stack.isExtendedQueryTracing()) {
            _applicationContextClient.enableExtendedQueryTracing(false);
          }
        }
      } else {
        // No stack: logs and returns null, which is why the wrappers test the result before
        // attaching it to a parent.
        PLLoggerCategory.PROFILER.error("maybeExitProfiling() called without corresponding enterProfiling().");
        return null;
      }
    } finally {
      removeStackForCurrentThread();
      removeParentStackForCurrentThread();
    }
  }

  /**
   * Resets the entryPointDetail String for this thread
   */
  public static void unsetEntryPointDetail() {
    ENTRY_POINT.reset();
  }

  /**
   * Returns the profiler frame from the top of stack.
   */
  public static ProfilerFrame peek() {
    // Never null: an unprofiled thread gets the shared default empty frame.
    if (hasStackForCurrentThread()) {
      CaptureTimeProfilerStack stack = getStackForCurrentThread();
      return stack.peek();
    }

    return EmptyProfilerFrame.DEFAULT_EMPTY_PROFILER_FRAME;
  }

  /**
   * Pops the given profiler frame from the top of profiler stack for the current thread.
   */
  public static void pop(final ProfilerFrame profilerFrame) {
    // A null frame is logged and ignored, and no completion log line is written for it.
    if (profilerFrame == null) {
      PLLoggerCategory.PROFILER.error("Pop: Profiler frame is null");
      return;
    }

    if (hasStackForCurrentThread()) {
      // Only frames made by the capture stack can be popped; any other frame on a profiled thread
      // is logged and left alone, while on an unprofiled thread the stack check is skipped
      // altogether.
      if (profilerFrame instanceof CaptureTimeProfilerFrame) {
        CaptureTimeProfilerStack stack = getStackForCurrentThread();
        // False means the frame was not on this thread's stack; that is logged and then thrown.
        boolean ret = stack.pop((CaptureTimeProfilerFrame) profilerFrame);
        if (!ret) {
          String m = "Did not find frame to pop: " + profilerFrame.getTag().getName();
          PLLoggerCategory.PROFILER.error(m);
          throw new IllegalStateException(m);
        }
      } else {
        PLLoggerCategory.PROFILER.error("Pop: Profiler frame is the wrong class (" +
          profilerFrame.getClass().getName() + "). Frame: " +
          (profilerFrame.getTag() == null ? null : profilerFrame.getTag().getName()));
      }
    }
    // Runs whether or not the thread is profiled, pairing with the start time push(ProfilerTag)
    // recorded, so loggable tags get completion lines even without a stack.
    doPostExecutionLogging(profilerFrame.getTag());
  }


  /**
   * Puts the profiler tag on the profiler stack and starts a timer on it.
   */
  public static ProfilerFrame push(final ProfilerTag tag) {
    // Start logging comes before the stack check, so loggable tags are timed on unprofiled threads
    // too.
    doPreExecutionLogging(tag);
    ProfilerFrame result;

    if (hasStackForCurrentThread()) {
      CaptureTimeProfilerStack stack = getStackForCurrentThread();
      result = stack.push(tag);
      // Application context is added only when the stack allows stack tracing and the tag is a
      // database tag or SET_BUNDLE_TO_NULL.
      if (stack.isAllowStackTracing() && shouldCaptureContextInfoForTag(tag) && _applicationContextClient != null) {
        _applicationContextClient.addApplicationContextInfo(result);
      }
    } else {
      // A new placeholder carrying the tag, so a later pop can still find the tag for completion
      // logging.
      result = new EmptyProfilerFrame(tag);
    }
    return result;
  }

  /**
   * Records a start time only when the logging configuration enables the tag. If the same marker
   * is pushed twice before a pop, the second time overwrites the first and a warning is logged;
   * the first pop then removes the entry, so the second pop logs nothing.
   */
  private static void doPreExecutionLogging(ProfilerTag tag) {
    if (tag instanceof LoggableProfilerTag) {
      LoggableProfilerTag loggableTag = (LoggableProfilerTag) tag;
      if (PLDependencies.getIntentionalLoggingConfiguration().isEnabled(loggableTag)) {
        Map<Marker, Long> startTimesStorage = START_TIMES.get();
        if (startTimesStorage == null) {
          startTimesStorage = new HashMap<>();
          START_TIMES.set(startTimesStorage);
        }

        // put returns the earlier start time for this marker, if any, which signals nesting.
        Long oldValue = startTimesStorage.put(loggableTag.getMarker(), System.nanoTime());
        if (oldValue != null) {
          PLLoggerCategory.PROFILER.warn("The " + tag.getName() + " tag is probably nested. Please consider whether this is the right solution.");
        }

        PLLoggerCategory.KPI_PROFILER.info(loggableTag.getMarker(), "Operation started {}", LogMessageParams.create().put("eventType", "START"));
      }
    }
  }

  /**
   * Removes the marker's start time and logs the difference; for example a start of 1,000,000 ns
   * and a current time of 3,500,000 ns logs 2,500,000 ns. With no stored time, such as when the
   * tag was disabled at push, nothing is logged.
   */
  private static void doPostExecutionLogging(ProfilerTag tag) {
    if (tag instanceof LoggableProfilerTag) {
      LoggableProfilerTag loggableTag = (LoggableProfilerTag) tag;
      Map<Marker, Long> startTimeStorage = START_TIMES.get();
      if (startTimeStorage != null) {
        Long startTime = startTimeStorage.remove(loggableTag.getMarker());
        if (startTime != null) {
          PLLoggerCategory.KPI_PROFILER.info(loggableTag.getMarker(), "Operation completed {}",
            LogMessageParams.create().put("eventType", "STOP")
              .put(ElapsedTime.of(System.nanoTime() - startTime, TimeUnit.NANOSECONDS)));
        }
      }
    }
  }


  /**
   * Puts the tag on the profiler stack and starts a timer on it.
   */
  public static ProfilerFrame push(final ProfilerTag tag, boolean databaseBlock) {
    // Same stack handling as push(ProfilerTag) but without recording a start time, so popping a
    // loggable tag pushed this way logs completion only if a start time for its marker was already
    // stored.
    ProfilerFrame result;

    if (hasStackForCurrentThread()) {
      CaptureTimeProfilerStack stack = getStackForCurrentThread();
      result = stack.push(tag);
      if (stack.isAllowStackTracing() && shouldCaptureContextInfoForTag(tag) && _applicationContextClient != null) {
        _applicationContextClient.addApplicationContextInfo(result);
      }
    } else {
      result = new EmptyProfilerFrame(tag);
    }
    return result;
  }

  private static boolean shouldCaptureContextInfoForTag(ProfilerTag tag) {
    //Only database tags and the SET_BUNDLE_TO_NULL tag get application context info.
    return ProfilerTag.isDBTag(tag) || tag == ProfilerTag.SET_BUNDLE_TO_NULL;
  }

  /**
   * Returns the name of the entry point of the profiled section for the current thread.
   */
  public static String getEntryPoint() {
    // The stack's entry point name takes priority; without a stack the stored detail is returned,
    // which is null if none was set.
    if (hasStackForCurrentThread()) {
      ProfilerStack stack = getStackForCurrentThread();
      return stack.getEntryPointName();
    } else {
      return ENTRY_POINT.get();
    }
  }

  /**
   * Returns true if stack tracing is enabled for the current thread's profiler stack.
   */
  public static boolean isStackTracingEnabledForThisThread() {
    // Precondition: the thread must be profiled, otherwise the stack is null and this throws
    // NullPointerException.
    return getStackForCurrentThread().isAllowStackTracing();
  }

  /**
   * Returns true if the current thread is being profiled.
   */
  public static boolean isProfilerEnabledForThisThread() {
    return hasStackForCurrentThread();
  }

  public static boolean hasStackForCurrentThread() {
    return (getStackForCurrentThread() != null);
  }

  /**
   * Returns the profiler stack for the current thread.
   */
  public static CaptureTimeProfilerStack getStackForCurrentThread() {
    return LOCAL_PROFILER_STACK.get();
  }

  public static CaptureTimeProfilerStack getParentStackForCurrentThread() {
    return PARENT_PROFILER_STACK.get();
  }

  /**
   * Clears the start times recorded for the current thread.
   */
  @VisibleForTesting
  static void removeStartTimesForCurrentThread() {
    // Setting null makes the next doPreExecutionLogging create a fresh map for this thread.
    START_TIMES.set(null);
  }

  /**
   * Removes the profiler stack from the current thread.
   */
  private static void removeStackForCurrentThread() {
    setStackForCurrentThread(null);
  }

  private static void removeParentStackForCurrentThread() {
    setParentStackForCurrentThread(null);
  }

  /**
   * Sets the profiler stack for the current thread, overwriting any previously assigned stack.
   */
  private static void setStackForCurrentThread(final CaptureTimeProfilerStack stack) {
    LOCAL_PROFILER_STACK.set(stack);
  }

  /**
   * Sets the parent profiler stack for the current thread, overwriting any previously assigned parent stack.
   */
  private static void setParentStackForCurrentThread(final CaptureTimeProfilerStack stack) {
    PARENT_PROFILER_STACK.set(stack);
  }

  public static void setApplicationContextClient(ApplicationContextClient applicationContextClient) {
    _applicationContextClient = applicationContextClient;
  }

  /**
   * Wraps the passed in GWRunnable with profiler entry & exit statements.
   */
  public static GWRunnable createPotentiallyProfiledRunnable(final ProfilerTag entryPointTag, final String entryPointDetail, final GWRunnable block) {
    // Arguments are checked at wrap time on the creating thread, not when the task runs.
    ArgCheck.nonNull(entryPointTag, "entryPointTag");
    ArgCheck.nonBlank(entryPointDetail, "entryPointDetail");

    // Decided once, at wrap time, on the creating thread; an unprofiled creator gets its block
    // back unwrapped.
    boolean enabled = isProfilerEnabledForThisThread();

    if (enabled) {
      // Captured now because the returned task runs on another thread, whose own stack is a
      // different thread-local value.
      CaptureTimeProfilerStack parentStack = getStackForCurrentThread();
      return () -> {
        try {
          // Set before enterProfiling so its empty-parent check keeps the spawning stack rather
          // than making the new stack its own parent.
          setParentStackForCurrentThread(parentStack);
          // The task's stack copies the parent's settings and goes through the public overload, so
          // it gets its own temp-file backing store.
          enterProfiling(entryPointTag, entryPointDetail, parentStack.isHiResTime(),
            parentStack.isAllowStackTracing(), parentStack.isQueryOptimizerTracing(),
            parentStack.isExtendedQueryTracing(), parentStack.getDbmsCounterThresholdMs(),
            parentStack.isDiffDbmsCounters());
          block.run();
        } finally {
          // Exiting in finally clears the worker thread's state even when the block throws, and
          // the finished stack is attached to the parent as a spawned stack.
          ProfilerStack stack = exitProfiling();
          if (stack != null) {
            parentStack.addSpawnedStack((StoredProfilerStack) stack);
          }
        }
      };
    }
    return block;
  }

  /**
   * Wraps the passed in Callable with profiler entry & exit statements.
   */
  public static <V> Callable<V> createPotentiallyProfiledCallable(final ProfilerTag entryPointTag, final String entryPointDetail, final Callable<V> block) {
    // Mirrors createPotentiallyProfiledRunnable for a Callable, passing back the call's result or
    // exception after the same enter and exit steps.
    ArgCheck.nonNull(entryPointTag, "entryPointTag");
    ArgCheck.nonBlank(entryPointDetail, "entryPointDetail");

    boolean enabled = isProfilerEnabledForThisThread();

    if (enabled) {
      CaptureTimeProfilerStack parentStack = getStackForCurrentThread();
      return () -> {
        try {
          setParentStackForCurrentThread(parentStack);
          enterProfiling(entryPointTag, entryPointDetail, parentStack.isHiResTime(),
            parentStack.isAllowStackTracing(), parentStack.isQueryOptimizerTracing(),
            parentStack.isExtendedQueryTracing(), parentStack.getDbmsCounterThresholdMs(),
            parentStack.isDiffDbmsCounters());
          return block.call();
        } finally {
          ProfilerStack stack = exitProfiling();
          if (stack != null) {
            parentStack.addSpawnedStack((StoredProfilerStack) stack);
          }
        }
      };
    }
    return block;
  }

  /**
   * Rebuilds a stack from a serialized stream by delegating to ProfilerSerializerHelper.
   */
  public static ProfilerStack readProfilerStack(InputStream stream) throws IOException {
    return ProfilerSerializerHelper.readProfilerStack(stream);
  }

}

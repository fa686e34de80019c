package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import org.jetbrains.annotations.NotNull;

/**
 * Provides services to interact with the current configured profiler.
 */
public interface ProfilingManager {

  /**
   * Constructs a new instance of {@link ProfilingManager}.
   */
  @NotNull
  static ProfilingManager newInstance() {
    // Each call returns a new instance. The implementation keeps no state of its own and delegates
    // to the static Profiler, so instances are interchangeable.
    return new ProfilingManagerImpl();
  }

  /**
   * <p>
   * Creates a new frame and pushes it onto the current thread's call stack.
   * </p>
   * <p>
   * Frames need to be closed explicitly using {@link #popFrame(ProfilerFrame)}. Failure to do so will result in memory leaks and incorrect profiling results.
   * </p>
   *
   * @param tag The tag that identifies the intent of the frame within the profiler.
   * @return the newly created frame, ready to receive context-specific information.
   */
  @NotNull
  ProfilerFrame pushNewFrame(@NotNull ProfilerTag tag);

  /**
   * <p>
   * Removes the frame from the current thread's call stack and releases its resources.
   * </p>
   * <p>
   * Failure to call this method when the frame terminates will result in errors and incorrect profiling results.
   * </p>
   *
   * @param frame The frame to release.
   */
  void popFrame(@NotNull ProfilerFrame frame);

  /**
   * Allows to branch on the activation state of the profiler. This is useful when we need to introspect the system to retrieve
   * metadata from a relevant context.
   *
   * @return {@code true} if profiling is enabled for the current thread; {@code false} otherwise.
   */
  boolean profilingIsEnabledForTheCurrentThread();
}

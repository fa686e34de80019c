/*
 * Forwards each ProfilingManager call to the static Profiler methods, so frames live on the
 * profiler's per-thread stack.
 */
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import org.jetbrains.annotations.NotNull;

final class ProfilingManagerImpl implements ProfilingManager {

  @Override
  @NotNull
  public ProfilerFrame pushNewFrame(@NotNull ProfilerTag profilerTag) {
    return Profiler.push(profilerTag);
  }

  @Override
  public void popFrame(@NotNull ProfilerFrame frame) {
    // Returns quietly when this thread has no stack. Otherwise, with assertions on, the frame must
    // be the top one.
    if (!Profiler.hasStackForCurrentThread()) {
      return;
    }

    assert (Profiler.peek() == frame);

    Profiler.pop(frame);
  }

  @Override
  public boolean profilingIsEnabledForTheCurrentThread() {
    return Profiler.isProfilerEnabledForThisThread();
  }
}

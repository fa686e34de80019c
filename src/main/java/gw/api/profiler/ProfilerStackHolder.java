package gw.api.profiler;

/**
 * Receives the profiler stack made while a block ran, when the block is profiled; it stays
 * empty when nothing was profiled.
 */
public class ProfilerStackHolder {
  private ProfilerStack _profilerStack;

  /**
   * Null when nothing was profiled.
   */
  public ProfilerStack getProfilerStack() {
    return _profilerStack;
  }

  public void setProfilerStack(ProfilerStack profilerStack) {
    _profilerStack = profilerStack;
  }
}

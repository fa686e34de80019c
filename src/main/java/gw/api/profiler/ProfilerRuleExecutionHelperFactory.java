package gw.api.profiler;

import com.elnovio.pl.system.profiler.impl.ProfilerRuleExecutionHelperImpl;

/**
 * Makes the helpers that pick out rule executions in profiler data.
 */
public class ProfilerRuleExecutionHelperFactory {

  private ProfilerRuleExecutionHelperFactory() {
  }

  /**
   * A helper over the given stacks; null stacks give a helper that finds no rule executions.
   */
  public static ProfilerRuleExecutionHelper forProfilerStacks(ProfilerStack[] stacks) {
    return new ProfilerRuleExecutionHelperImpl(stacks);
  }

  /**
   * A helper for one frame, or null for a null frame.
   */
  public static ProfilerRuleExecutionHelper forFrame(ProfilerFrame frame) {
    return frame == null ? null : new ProfilerRuleExecutionHelperImpl(frame);
  }
}

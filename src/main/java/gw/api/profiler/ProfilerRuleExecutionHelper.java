package gw.api.profiler;

/**
 * Picks out the rule executions in profiler data, for the rule execution results page.
 */
public interface ProfilerRuleExecutionHelper {

  /**
   * Whether the frame the helper was made for is, or contains, a rule or rule set execution.
   */
  boolean isVisible();

  /**
   * The stacks, of those the helper was made for, that hold rule executions.
   */
  ProfilerStack[] getSortedRuleExecutionStacks();
}

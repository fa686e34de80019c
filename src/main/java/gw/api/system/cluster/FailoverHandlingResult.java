package gw.api.system.cluster;

import java.util.concurrent.TimeUnit;

/**
 * Represents the result of {@link FailoverTaskHandler#handleFailover(FailoverTaskInfo)}
 */
public class FailoverHandlingResult {
  /**
   * Defines next action to perform with the node's failover task.
   */
  public enum Action {
    /**
     * Indicates non-recoverable error during handling.
     * Failover of respective node will not be started automatically, but might be resumed via management UI.
     */
    FAIL,
    /**
     * Indicates a problem that (potentially) can be resolved in future (soon).
     * Failover task will be postponed and retried with delay specified by {@link #getDuration()}.
     */
    POSTPONE,
    /**
     * Indicates that the failover task is successfully completed.
     */
    COMPLETE,
    /**
     * Indicates that the task has been handled.
     * The failover task will be left in its current state and the handler will return to checking the task later.
     * Subsequent invocations of {@link FailoverTaskHandler#handleFailover(FailoverTaskInfo)}
     * will receive respective {@linkplain FailoverTaskInfo#getPreviousFailoverState() failover state} information.
     */
    HANDLED
  }

  private final Action _action;
  /**
   * Holds milliseconds for POSTPONE and -1 for every other action, so the value means something
   * only when the action is POSTPONE.
   */
  private final long _duration;

  private FailoverHandlingResult(Action action, long duration) {
    _action = action;
    _duration = duration;
  }

  /**
   * Returns a result that indicates non-recoverable error during handling.
   * Failover of respective node will not be started automatically, but might be resumed via management UI.
   */
  public static FailoverHandlingResult fail() {
    // -1 marks "no delay"; FAIL, COMPLETE and HANDLED never carry a duration.
    return new FailoverHandlingResult(Action.FAIL, -1);
  }

  /**
   * Returns a result that indicates a problem that (potentially) can be resolved in future (soon).
   * Failover task will be postponed and retried with the specified delay.
   *
   * @param delay    the time to delay
   * @param timeUnit the time unit of the delay parameter
   */
  public static FailoverHandlingResult postpone(TimeUnit timeUnit, long delay) {
    // The delay is stored in milliseconds, e.g. postpone(SECONDS, 30) stores 30000.
    // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of wrapping. A negative delay is
    // stored as given.
    return new FailoverHandlingResult(Action.POSTPONE, timeUnit.toMillis(delay));
  }

  /**
   * Returns a result that indicates that the failover task is successfully completed.
   */
  public static FailoverHandlingResult complete() {
    return new FailoverHandlingResult(Action.COMPLETE, -1);
  }

  /**
   * Returns a result that indicates that the failover task should be left in its current state
   * and the handler should return to checking the task later.
   */
  public static FailoverHandlingResult handled() {
    return new FailoverHandlingResult(Action.HANDLED, -1);
  }

  /**
   * The action type: fail, postpone, complete, or handled.
   */
  public Action getAction() {
    return _action;
  }

  /**
   * The delay value for postponed tasks.
   */
  public long getDuration() {
    // In milliseconds, whatever unit was passed to postpone.
    return _duration;
  }
}

package gw.api.system.cluster;

import java.util.concurrent.TimeUnit;

/**
 * Represents result of {@link ComponentLoadBalancer#balance(LoadBalancingContext)} method invocation.
 */
public class LoadBalancingResult {
  private final TimeUnit _repeatUnit;
  /**
   * A negative value is the never-repeat sentinel. Only neverRepeat() can produce one, because
   * repeatAfter rejects negatives.
   */
  private final long _repeatDelay;

  private LoadBalancingResult(TimeUnit repeatUnit, long repeatDelay) {
    _repeatUnit = repeatUnit;
    _repeatDelay = repeatDelay;
  }

  /**
   * Returns time unit of balancing repetition delay returned by {@link #getRepeatDelay()}.
   */
  public TimeUnit getRepeatUnit() {
    return _repeatUnit;
  }

  /**
   * Returns delay that should pass before {@link ComponentLoadBalancer#balance(LoadBalancingContext)}
   * method of the load balancer will be called again.
   * The time units of this delay are specified by {@link #getRepeatUnit()} method.
   * A negative value indicates that the balancer should never be called again.
   */
  public long getRepeatDelay() {
    return _repeatDelay;
  }

  /**
   * Returns whether the load balancer should never be called again.
   */
  public boolean isNeverRepeat() {
    // True only for results made by neverRepeat().
    return _repeatDelay < 0;
  }

  /**
   * Creates result with specified delay for repeated calls of {@link ComponentLoadBalancer#balance(LoadBalancingContext)}.
   *
   * @param repeatUnit  the time unit of the delay argument
   * @param repeatDelay the delay before {@link ComponentLoadBalancer#balance(LoadBalancingContext)}
   *                    should be called again
   */
  public static LoadBalancingResult repeatAfter(TimeUnit repeatUnit, long repeatDelay) {
    // Negative delays are reserved to mean "never repeat", so they are refused here. Zero is
    // accepted and asks for an immediate repeat.
    if (repeatDelay < 0) {
      throw new IllegalArgumentException("Delay cannot be negative: " + repeatDelay);
    }
    return new LoadBalancingResult(repeatUnit, repeatDelay);
  }

  /**
   * Creates result that denotes that the {@link ComponentLoadBalancer#balance(LoadBalancingContext)}
   * should never be called again.
   */
  public static LoadBalancingResult neverRepeat() {
    // The unit does not matter here; only the -1 counts, and it makes isNeverRepeat() true.
    return new LoadBalancingResult(TimeUnit.MILLISECONDS, -1);
  }
}

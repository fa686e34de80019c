package gw.processes;

import com.google.common.base.Objects;

/**
 * Immutable value type. Equality covers both the flag and the reason, so two notReady states with
 * different reasons are not equal.
 */
public final class BatchProcessInitialState {
  private final String _reason;
  private final boolean _canStart;

  /**
   * @return a {@code BatchProcessInitialState} that means the batch process can be started
   */
  public static BatchProcessInitialState ready() {
    // A ready state always has a null reason.
    return new BatchProcessInitialState(null, true);
  }

  /**
   * @return a {@code BatchProcessInitialState} that means the batch process can NOT be started
   */
  public static BatchProcessInitialState notReady(final String reason) {
    // The reason is not checked, so a null reason is accepted and such a state differs from
    // ready() only by its flag.
    return new BatchProcessInitialState(reason, false);
  }

  private BatchProcessInitialState(final String reason, final boolean canStart) {
    _reason = reason;
    _canStart = canStart;
  }

  /**
   * @return a user-friendly reason why the batch process can NOT be started or null if it can be started.
   * For example, "NewDataMonitoringBatch: there are no rules so I cannot go".
   */
  public String getReason() {
    return _reason;
  }

  /**
   * @return {@code true} iff the batch process can be started
   */
  public boolean canStart() {
    return _canStart;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // The class is final, so this class comparison rejects only null and unrelated types.
    if (o == null || getClass() != o.getClass()) return false;
    final BatchProcessInitialState that = (BatchProcessInitialState) o;
    return _canStart == that._canStart &&
      Objects.equal(_reason, that._reason);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_reason, _canStart);
  }
}

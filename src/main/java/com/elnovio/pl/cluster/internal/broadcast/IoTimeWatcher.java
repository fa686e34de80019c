/*
 * Watches a stream of operation durations and calls onSlowOperation each time the most recent N
 * operations all took at least the limit. With a limit of 1000 ms and N=3, the times 1200, 1500
 * and 1100 fire on the third call. A further 1300 drops the oldest value and fires again, and a
 * 500 clears the window.
 */
package com.elnovio.pl.cluster.internal.broadcast;

import java.util.LinkedList;
import java.util.Queue;

public abstract class IoTimeWatcher {

  private final long _operationTimeLimitMs;

  private final int _consecutiveOperations;

  private final Queue<Long> _lastValues = new LinkedList<Long>();

  public IoTimeWatcher(long operationTimeLimitMs, int consecutiveOperations) {
    _operationTimeLimitMs = operationTimeLimitMs;
    _consecutiveOperations = consecutiveOperations;
  }

  public void addOperationTime(long timeMs) {
    if (timeMs < _operationTimeLimitMs) {
      _lastValues.clear();
    } else {
      if (_lastValues.size() == _consecutiveOperations) {
        // The window holds at most N values, so the oldest slow time is dropped before the new one
        // is added.
        _lastValues.poll();
      }

      _lastValues.add(timeMs);
      // fires once the last N operations were all slow
      if (_lastValues.size() == _consecutiveOperations) {
        onSlowOperation();
      }
    }
  }

  public Iterable<Long> getLastValues() {
    return _lastValues;
  }

  protected abstract void onSlowOperation();

}

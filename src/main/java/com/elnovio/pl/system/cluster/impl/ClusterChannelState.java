/*
 * Tracks a cluster channel's lifecycle as one of four states, behind the object's monitor. Each
 * transition calls notifyAll to wake threads blocked in waitTillStarts. started also records the
 * nanoTime stamp that getRunningTime measures from.
 */
package com.elnovio.pl.system.cluster.impl;

public class ClusterChannelState {

  enum State {
    STARTING,
    RUNNING, // started
    STOPPING,
    STOPPED
  }

  /**
   * A new instance begins STOPPED.
   */
  private State _state = State.STOPPED;
  private long _startTime = 0L;

  public synchronized void starting() {
    _state = State.STARTING;
    notifyAll();
  }

  public synchronized void started() {
    _state = State.RUNNING;
    _startTime = System.nanoTime();
    notifyAll();
  }

  public synchronized void stopping() {
    _state = State.STOPPING;
    notifyAll();
  }

  public synchronized void stopped() {
    _state = State.STOPPED;
    notifyAll();
  }

  public synchronized boolean isRunning() {
    return _state == State.RUNNING;
  }

  public synchronized boolean isStopped() {
    return _state == State.STOPPED;
  }

  public synchronized boolean waitTillStarts() {
    try {
      // Waits only while STARTING. An interrupt ends the wait early, and the result is whether the
      // state is RUNNING at that moment.
      while (_state == State.STARTING) {
        wait();
      }
    } catch (InterruptedException ignored) {
    }
    return _state == State.RUNNING;
  }

  public synchronized boolean isStoppedOrStopping() {
    return _state == State.STOPPING || _state == State.STOPPED;
  }

  public synchronized void checkRunning() {
    if (_state != State.RUNNING) {
      throw new IllegalStateException("Cluster channel is not running");
    }
  }

  /**
   * Get running time in milliseconds. If not running, return 0.
   */
  public synchronized long getRunningTime() {
    if (_state != State.RUNNING) {
      return 0;
    }
    // Divides nanoseconds by 1000000 to get milliseconds; for example, 2500000000 ns elapsed
    // returns 2500.
    return (System.nanoTime() - _startTime) / 1000000L;
  }
}

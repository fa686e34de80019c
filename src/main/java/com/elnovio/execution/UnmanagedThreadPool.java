/*
 * Wraps one JDK executor that is created on the first init or submit and dropped on shutdown; a
 * later submit creates a fresh executor of the same type.
 */
package com.elnovio.execution;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;

/**
 * A thread pool the server creates itself (fixed, cached, single or fork-join), as opposed to one
 * an application server manages.
 */
public class UnmanagedThreadPool implements ThreadPool {

  private final String _name;
  private final Type _type;
  /**
   * Used only by the FIXED type; the other types ignore it.
   */
  private final int _size;
  private ExecutorService _executor;

  public UnmanagedThreadPool(String name, Type type, int size) {
    _name = name;
    _type = type;
    _size = size;
  }

  @Override
  public synchronized void init() {
    // Repeated calls keep the existing executor, which lets submit call init every time.
    if (_executor != null) {
      return;
    }
    switch (_type) {
      case FIXED:
        _executor = Executors.newFixedThreadPool(_size);
        break;
      case SINGLE:
        _executor = Executors.newSingleThreadExecutor();
        break;
      case FORKJOIN:
        _executor = new ForkJoinPool();
        break;
      case CACHED:
        _executor = Executors.newCachedThreadPool();
        break;
      default:
        // J2EE_MANAGED lands here, so such a pool fails on its first init or submit.
        throw new IllegalArgumentException("Not an unmanaged thread pool type: " + _type);
    }
  }

  @Override
  public String name() {
    return _name;
  }

  @Override
  public Future<?> submit(Runnable work) {
    init();
    return _executor.submit(work);
  }

  @Override
  public synchronized void shutdown() {
    if (_executor != null) {
      _executor.shutdown();
      // Cleared so the next init builds a new executor; shutdown still lets work already submitted
      // finish.
      _executor = null;
    }
  }

  @Override
  public String toString() {
    return "ThreadPool " + _name + " (" + _type + ")";
  }
}

package com.elnovio.pl.system.util;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.util.ILogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;

/**
 * A named daemon thread that runs the tasks posted to it one at a time, in the order posted. There
 * is one queue per name. The queue's own monitor guards its tasks and is notified whenever a task
 * is posted or taken, so callers may wait on it for room.
 */
public class TaskQueue extends Thread {
  private static final Map<String, TaskQueue> INSTANCES = new HashMap<>();

  private final LinkedList<Runnable> _tasks = new LinkedList<>();
  private final ILogger _ilogger;
  private final Logger _logger;

  private TaskQueue(String name, ILogger ilogger, Logger logger) {
    super(name);
    _ilogger = ilogger;
    _logger = logger;
    setDaemon(true);
  }

  /**
   * The queue of the given name, started on first use; task failures go to the server log.
   */
  public static TaskQueue getInstance(String name) {
    return instance(name, null);
  }

  /**
   * The queue of the given name, started on first use; task failures go to the given logger.
   */
  public static TaskQueue getInstance(ILogger logger, String name) {
    return instance(name, logger);
  }

  private static synchronized TaskQueue instance(String name, ILogger logger) {
    TaskQueue queue = INSTANCES.get(name);
    if (queue == null) {
      queue = new TaskQueue(name, logger, PLLoggerCategory.SERVER);
      INSTANCES.put(name, queue);
      queue.start();
    }
    return queue;
  }

  public synchronized void postTask(Runnable task) {
    _tasks.addLast(task);
    notifyAll();
  }

  /**
   * The next task to run, or null if none is waiting.
   */
  public synchronized Runnable peekTask() {
    return _tasks.peekFirst();
  }

  /**
   * Drops the tasks that have not started yet.
   */
  public synchronized void emptyQueue() {
    _tasks.clear();
    notifyAll();
  }

  /**
   * The number of tasks waiting to run.
   */
  public synchronized int size() {
    return _tasks.size();
  }

  @Override
  public void run() {
    while (true) {
      Runnable task;
      synchronized (this) {
        while (_tasks.isEmpty()) {
          try {
            wait();
          } catch (InterruptedException e) {
            return;
          }
        }
        task = _tasks.removeFirst();
        notifyAll();
      }
      try {
        task.run();
      } catch (Throwable t) {
        if (_ilogger != null) {
          _ilogger.error("Task failed in queue " + getName(), t);
        } else {
          _logger.error("Task failed in queue " + getName(), t);
        }
      }
    }
  }
}

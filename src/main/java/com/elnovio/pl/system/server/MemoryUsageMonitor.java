/*
 * Logs memory usage on a shared daemon timer, with each log call wrapped in a profiler frame.
 * start creates the static timer once and schedules a first run at once, then repeats at the
 * configured interval; stop cancels the timer and clears it, so a later start builds a fresh one.
 */
package com.elnovio.pl.system.server;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.util.MemoryUsage;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;

/**
 * Periodically logs memory usage.
 */
public class MemoryUsageMonitor extends TimerTask implements Runnable {
  private Logger _logger;
  private static Timer _timer = null;

  private MemoryUsageMonitor(Logger logger) {
    _logger = logger;
  }

  public void run() {
    Thread.currentThread().setName("MemUsageMonitor");

    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.MEMORY_USAGE_MONITOR);
    try {
      MemoryUsage.printMemoryUsage(_logger);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Starts the MemoryUsageMonitor to log at the specified category
   * @param logger the category to log memory usage at
   */
  static void start(Logger logger) {
    if (_timer == null) {
      // A daemon timer thread does not keep the JVM alive.
      _timer = new Timer(true);
      int minutes = PLConfigParameters.MemoryUsageMonitorIntervalMins.getValue().intValue();
      try {
        // For example, 5 minutes gives 5*60*1000 = 300000 ms; zero or a negative value makes
        // schedule throw, and the timer stays set, so start does nothing more until stop.
        _timer.schedule(new MemoryUsageMonitor(logger), 0, minutes*60*1000);
      } catch (IllegalArgumentException iae) {
        logger.error("MemoryUsageMonitor: Parameter "+PLConfigParameters.MemoryUsageMonitorIntervalMins.getName()+" must be positive: "+minutes);
      }
    }
  }

  /**
   * Stop the MemoryUsageMonitor
   */
  static void stop() {
    if (_timer != null) {
      _timer.cancel();
      _timer = null;
    }
  }
}

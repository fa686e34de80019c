package com.elnovio.pl.system.cache2;

/**
 * The cache's clock: the reaper's tick, advanced once per reap, by which entries record when they
 * were last touched, and the wall-clock time for the statistics.
 */
public interface ICacheClockTicker {

  byte getCurrentTick();

  long getAbsoluteTime();
}

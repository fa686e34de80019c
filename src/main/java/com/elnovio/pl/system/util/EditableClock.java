package com.elnovio.pl.system.util;

/**
 * A clock whose current time can be moved, for testing.
 */
public interface EditableClock
{
  /**
   * Moves the current time forward (or back, if negative) by the given number of milliseconds.
   */
  void incTime( long milliseconds );

  /**
   * Sets the current time, in milliseconds since the epoch.
   */
  void setTime( long milliseconds );
}

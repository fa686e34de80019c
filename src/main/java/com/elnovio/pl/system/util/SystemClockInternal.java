/*
 * Adds a raw system time in milliseconds with a Date view.
 */
package com.elnovio.pl.system.util;

import java.util.Date;

public interface SystemClockInternal extends SystemClock
{
  long systemTimeMillis();

  default Date systemDateTime() {
    return new Date(systemTimeMillis());
  }
}

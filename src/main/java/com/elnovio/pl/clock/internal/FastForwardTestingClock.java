package com.elnovio.pl.clock.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import gw.plugin.system.ITestingClock;

import java.util.Date;

/**
 * A ITestingClock that allows you to advance time, but not move it back in time.
 */
@Component(
    provide = ITestingClock.class,
    configurationPolicy = ConfigurationPolicy.require
)
public class FastForwardTestingClock extends TestingClockBase {

  @Override
  protected void checkSetTime(long time) {
    // This may first load the time from the database. An equal time is allowed; only an earlier
    // time is rejected.
    long currentTime = getCurrentTime();
    if (currentTime > time) {
      throw new UnsupportedOperationException(
          "Can't set the clock back. Current date: " + new Date(currentTime) + "; arg: " + new Date(time));
    }
  }
}

package com.elnovio.pl.clock.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import gw.plugin.system.ITestingClock;

import java.util.Date;

/**
 * An ITestingClock that allows the time to be advanced.  Note, however, that the time can never be set
 * before now.
 */
@Component(
    provide = ITestingClock.class,
    configurationPolicy = ConfigurationPolicy.require
)
public final class OffsetTestingClock extends TestingClockBase {
  /**
   * We are using an offset internally but @return the current time.
   */
  @Override
  public long getCurrentTime() {
    // In this class the base value is an offset, not an instant. An offset of 60000 reads one
    // minute ahead of real time.
    long offset = super.getCurrentTime();
    return offset + getRealClock().currentTimeMillis();
  }

  /**
   * We are using an offset internally but set the current time.
   */
  @Override
  public void setCurrentTime(long time) {
    // A negative offset is only reported here. The base checkSetTime then throws, so it is never
    // stored.
    long newOffset = time - getRealClock().currentTimeMillis();
    if (newOffset < 0) {
      System.err.println("Trying to set the Current Time to " + new Date(time) +
          ", but the real (System) current time is " + new Date(getRealClock().currentTimeMillis()));
    }
    super.setCurrentTime(newOffset);
  }

  @Override
  protected long getInitialTime() {
    // Starting at offset zero means the clock first reads real time, and that zero is what gets
    // stored.
    return 0;
  }

  @Override
  protected void checkSetTime(long time) {
    if (time < 0) {
      throw new IllegalArgumentException(
          "Cannot set time backwards: attempted to adjust OffsetTestingClock by " + time + "ms.");
    }
  }
}

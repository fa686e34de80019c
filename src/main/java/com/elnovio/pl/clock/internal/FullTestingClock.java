package com.elnovio.pl.clock.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import gw.plugin.system.ITestingClock;

/**
 * A ITestingClock that allows the time to be fully set to any time.
 */
@Component(
    provide = ITestingClock.class,
    configurationPolicy = ConfigurationPolicy.require
)
public class FullTestingClock extends TestingClockBase {

  /**
   * Any value is accepted, including times before the current one, so the clock can move
   * backwards.
   */
  @Override
  protected void checkSetTime(long time) {
    // no check done
  }
}

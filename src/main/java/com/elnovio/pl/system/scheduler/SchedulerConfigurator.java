/*
 * Registers one scheduler wrapper at init that forwards to the disabled scheduler until start is
 * first called. At that point it swaps in the scheduler chosen by the SchedulerEnabled parameter
 * and then starts that scheduler.
 */
package com.elnovio.pl.system.scheduler;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLConfigParameters;

/**
 * Configures and initializes the scheduler
 */
public class SchedulerConfigurator {

  public static void init() {
    PLDependencies.setScheduler(new ForwardingScheduler() {
      // Volatile so a delegate swapped in by start is seen by threads calling other methods.
      private volatile Scheduler _delegate= DisabledScheduler.getInstance();

      @Override
      protected Scheduler delegate() {
        return _delegate;
      }

      @Override
      public void start() throws Exception {
        // Replaces the delegate only while it is still the disabled one, so a repeated start
        // reuses the scheduler already created.
        if (_delegate == DisabledScheduler.getInstance()) {
          _delegate = createScheduler();
        }
        super.start();
      }
    });
  }

  @VisibleForTesting
  static Scheduler createScheduler() {
    if (PLConfigParameters.SchedulerEnabled.getValue()) {
      return new DistributedScheduler();
    }
    return DisabledScheduler.getInstance();
  }

}

/*
 * A before-upgrade trigger whose construction and execution each only write an info line to the
 * test logger, letting a run confirm the trigger was built and executed. It changes no data and
 * declares no version check.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import gw.api.system.PLLoggerCategory;

/** for testing */
public final class PXBeforeUpgradeVersionTriggerThatMustAlwaysRun extends BeforeUpgradeVersionTriggerThatMustAlwaysRun {

  public PXBeforeUpgradeVersionTriggerThatMustAlwaysRun() {
    PLLoggerCategory.TEST.info("PL-37385: PXBeforeUpgradeVersionTriggerThatMustAlwaysRun constructed");
  }

  @Override
  public void execute() {
    PLLoggerCategory.TEST.info("PL-37385: PXBeforeUpgradeVersionTriggerThatMustAlwaysRun executed");
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

  @Override
  public String getDescription() {
    return "For testing PL-37385";
  }
}

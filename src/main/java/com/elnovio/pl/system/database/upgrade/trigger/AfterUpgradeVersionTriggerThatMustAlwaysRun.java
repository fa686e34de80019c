package com.elnovio.pl.system.database.upgrade.trigger;

import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;

/**
 * An after-upgrade trigger run on every upgrade, whatever the source version; it has no
 * applicable minor version of its own.
 */
public abstract class AfterUpgradeVersionTriggerThatMustAlwaysRun extends AfterUpgradeVersionTrigger {

  protected AfterUpgradeVersionTriggerThatMustAlwaysRun() {
    super(0);
  }
}

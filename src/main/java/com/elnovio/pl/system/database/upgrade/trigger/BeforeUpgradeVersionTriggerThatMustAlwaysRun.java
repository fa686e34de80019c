package com.elnovio.pl.system.database.upgrade.trigger;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;

/**
 * A before-upgrade trigger run on every upgrade, whatever the source version; it has no
 * applicable minor version of its own.
 */
public abstract class BeforeUpgradeVersionTriggerThatMustAlwaysRun extends BeforeUpgradeVersionTrigger {

  protected BeforeUpgradeVersionTriggerThatMustAlwaysRun() {
    super(0);
  }

  /**
   * Whether running the trigger changed the schema, so the upgrader must reread it.
   */
  public boolean hasAlteredSchema() {
    return false;
  }
}

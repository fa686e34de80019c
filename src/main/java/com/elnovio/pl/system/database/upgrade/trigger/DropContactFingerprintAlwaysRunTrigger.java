/*
 * Before-upgrade trigger that drops the contactfingerprint table whenever it exists and records
 * whether it did. hasAlteredSchema reports that flag.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import gw.api.database.upgrade.before.IBeforeUpgradeTable;

/**
 * Drops the contactfingerprint table, on every upgrade, if the database has it.
 */
public class DropContactFingerprintAlwaysRunTrigger extends BeforeUpgradeVersionTriggerThatMustAlwaysRun {

  /**
   * False until execute drops the table, and never reset afterwards.
   */
  private boolean _dropped;

  public void execute() {
    IBeforeUpgradeTable table = getTable("contactfingerprint");
    if (table.exists()) {
      table.drop();
      _dropped = true;
    }
  }

  @Override
  public boolean hasAlteredSchema() {
    return _dropped;
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

  public String getDescription() {
    return "Drops the contactfingerprint table";
  }
}

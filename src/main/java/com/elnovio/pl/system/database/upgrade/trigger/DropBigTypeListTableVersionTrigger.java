/*
 * Before-upgrade trigger for minor version 9 that drops the pxtl_BigTypeList table;
 * hasVersionCheck returns false.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;

/**
 * Drops the pxtl_BigTypeList table.
 */

public class DropBigTypeListTableVersionTrigger extends BeforeUpgradeVersionTrigger {

  public DropBigTypeListTableVersionTrigger() {
    super(9);
  }

  public void execute() {
    getTable("pxtl_BigTypeList").drop();
  }

  public boolean hasVersionCheck() {
    return false;
  }

  public String getDescription() {
    return "BigTypeList has been moved to a module below px-test, so all upgrades should drop it.";
  }
}

/*
 * Before-upgrade trigger, applicable at minor version 63, that renames the DeferredUpgrade
 * typecode to DeferredUpgradeTasks in the BatchProcessType typelist table, with no version check.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;

import typekey.BatchProcessType;

public class RenameDeferredUpgradeBatchProcessTypeVersionTrigger extends BeforeUpgradeVersionTrigger
{
  public RenameDeferredUpgradeBatchProcessTypeVersionTrigger()
  {
    super(63);
  }

  @Override
  public void execute()
  {
    IBeforeUpgradeUpdateBuilder updateBuilder = getTable(SchemaConstants.getConstants().getTypeListTableName(BatchProcessType.TYPE.get())).update();
    // Only rows whose TYPECODE is exactly DeferredUpgrade change; if none match, nothing is
    // updated, so a rerun has no effect.
    updateBuilder.set("TYPECODE", "DeferredUpgradeTasks").compare("TYPECODE", Relop.Equals, "DeferredUpgrade");
    updateBuilder.execute();
  }

  @Override
  public String getDescription()
  {
    return "Rename " + "DeferredUpgrade batch process type to DeferredUpgradeTasks";
  }

  @Override
  public boolean hasVersionCheck()
  {
    return false;
  }
}

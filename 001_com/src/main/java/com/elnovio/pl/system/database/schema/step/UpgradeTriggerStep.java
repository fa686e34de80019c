/*
 * Turns a version trigger into an upgrade step. The constructor copies the trigger's key, the
 * trigger itself, and its post-upgrade table, column and object names onto the step. Execution
 * hands the step to the version trigger manager.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;
import com.elnovio.pl.system.database.schema.UpgradeStep;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.dependency.PLDependencies;

abstract class UpgradeTriggerStep
    extends UpgradeStep {
  public UpgradeTriggerStep(OrderKeys.OrderKey orderKey, String triggerKey, VersionTrigger trigger) {
    super(orderKey);

    this.setTriggerKey(triggerKey);

    this.setTrigger(trigger);

    this.setTblName(trigger.getPostupgradeTableName());
    this.setColName(trigger.getPostupgradeColumnName());
    this.setObjName(trigger.getPostupgradeObjectName());
  }

  public void executeStep(Upgrader upgrader) {
    // The manager gets both the upgrader and this step, so it can read the trigger and the names
    // set in the constructor.
    PLDependencies.getVersionTriggerManager().executeTriggerStep(upgrader, this);
  }

}

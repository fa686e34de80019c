/*
 * Wraps a version trigger as an upgrade step under the pre-upgrade trigger order key; all other
 * behavior comes from the parent.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;
import com.elnovio.pl.system.database.schema.VersionTrigger;

public class PreUpgradeTriggerStep extends UpgradeTriggerStep {
  public PreUpgradeTriggerStep(String triggerKey, VersionTrigger trigger) {
    super(OrderKeys.PRE_UPGRADE_TRIGGER, triggerKey, trigger);
  }
}

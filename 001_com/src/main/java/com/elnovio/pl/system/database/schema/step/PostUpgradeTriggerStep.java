/*
 * Wraps a version trigger as an upgrade step under the post-upgrade trigger order key; all other
 * behavior comes from the parent.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;
import com.elnovio.pl.system.database.schema.VersionTrigger;

public class PostUpgradeTriggerStep extends UpgradeTriggerStep {
  public PostUpgradeTriggerStep(String triggerKey, VersionTrigger trigger) {
    super(OrderKeys.POST_UPGRADE_TRIGGER, triggerKey, trigger);
  }
}

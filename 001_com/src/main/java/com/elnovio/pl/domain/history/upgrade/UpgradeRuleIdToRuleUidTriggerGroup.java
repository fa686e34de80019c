/*
 * Bundles two after-upgrade triggers that move history rule ids from the ruleid column to ruleuid.
 * They are listed in array order, with the copy before the drop of the old ruleid column. The
 * three version numbers given to the constructor are passed unchanged to both triggers.
 */
package com.elnovio.pl.domain.history.upgrade;

import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.database.schema.triggers.DropColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.ExecutionTime;

public class UpgradeRuleIdToRuleUidTriggerGroup extends VersionTriggerGroupBase {
    /**
     * Table-name prefix for the drop; with "cc" the drop targets cc_history, the same table that
     * the copy trigger hard-codes.
     */
    private String _strProdId;

    public UpgradeRuleIdToRuleUidTriggerGroup(int schemaMajorVersion, int plafromVersion, int dataModelSchemaVersion, String strProdId) {
        super(schemaMajorVersion, plafromVersion, dataModelSchemaVersion);
        _strProdId = strProdId;
    }

   public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    return new VersionTrigger[] {
        new UpgradeHistoryRuleIdToRuleUidVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion),
        new DropColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _strProdId + "_history", "ruleid", ExecutionTime.AFTER_UPGRADE)
    };
  }
}

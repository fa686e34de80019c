/*
 * Builds the set of schema upgrade steps that remove the rule set storage for one product prefix.
 * The constructor stores the prefix, and getVersionTriggers builds a fresh array on each call. The
 * array holds one column drop and five table drops, each named by prepending the prefix and each
 * set to run after the upgrade. For a prefix "xy", the column rulesets is dropped from xy_group,
 * and the tables xy_groupruleset, xyt_groupruleset, xy_ruleset, xyt_ruleset and
 * xytt_rulesetstatetype are dropped.
 */
package com.elnovio.pl.domain.rule.upgrade;

import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.database.schema.triggers.DropColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.ExecutionTime;

public class DropRuleSetTableTriggerGroup extends VersionTriggerGroupBase
{
  private String _strProdId;

  public DropRuleSetTableTriggerGroup(final int schemaMajorVersion, final int plafromVersion, final String strProdId)
  {
    // The third version argument is fixed at 0 for every instance, whatever schema or platform
    // version the caller passes.
    super(schemaMajorVersion, plafromVersion, 0);
    _strProdId = strProdId;
  }

  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader)
  {
    // The column drop comes first in the array, ahead of the table drops, and all six triggers
    // share the inherited version fields and the AFTER_UPGRADE timing.
    return new VersionTrigger[] {
      new DropColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _strProdId + "_group", "rulesets", ExecutionTime.AFTER_UPGRADE),
      new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _strProdId + "_groupruleset", ExecutionTime.AFTER_UPGRADE, true),
      new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _strProdId + "t_groupruleset", ExecutionTime.AFTER_UPGRADE, true),
      new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _strProdId + "_ruleset", ExecutionTime.AFTER_UPGRADE, true),
      new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _strProdId + "t_ruleset", ExecutionTime.AFTER_UPGRADE, true),
      new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _strProdId + "tt_rulesetstatetype", ExecutionTime.AFTER_UPGRADE, true),
    };
  }
}

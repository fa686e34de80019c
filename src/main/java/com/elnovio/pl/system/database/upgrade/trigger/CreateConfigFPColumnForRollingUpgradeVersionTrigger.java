/*
 * When the rolling table exists, this trigger reads the stored rolling-upgrade configuration and
 * turns its fingerprint into a hex string. It then adds a non-nullable configFP column that starts
 * with that string, so existing rows get a value and the NOT NULL rule holds from the start.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeConfigSerializer;
import com.elnovio.pl.system.server.config.manager.Configuration;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;

public class CreateConfigFPColumnForRollingUpgradeVersionTrigger
    extends BeforeUpgradeVersionTrigger {

  public CreateConfigFPColumnForRollingUpgradeVersionTrigger() {
    super(19);
  }

  @Override
  public void execute() {
    IBeforeUpgradeTable table = getTable("rolling");
    if (table.exists()) {
      // The configuration is read before the column is created, because its fingerprint supplies
      // the initial value.
      Configuration configuration = RollingUpgradeConfigSerializer.readConfigFromDB(true);
      String fingerprint = configuration.getFingerprint().toHexString();
      table.getColumn("configFP").createNonNullableWithInitialValue(fingerprint);
    }
  }

  @Override
  public String getDescription() {
    return "Create the ConfigFP column for rolling upgrades";
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

}

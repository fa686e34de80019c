package com.elnovio.ab.system.database.upgrade;

import com.elnovio.pl.system.database.upgrade.DatamodelUpgradeBase;
import com.elnovio.pl.system.database.upgrade.UpgradeManager;

import java.util.Collections;
import java.util.List;

/**
 * The application's database upgrades. The application data model is at its first major version
 * (metadata.properties), so there is no older version to upgrade from and no upgrade yet.
 */
public class ABUpgradeManager extends UpgradeManager {

  @Override
  public int getMinimumApplicationMajorSchemaVersionSupportedForDatabaseUpgrade() {
    return 1;
  }

  @Override
  public List<DatamodelUpgradeBase> getUpgradesForApplication() {
    return Collections.emptyList();
  }
}

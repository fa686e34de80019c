package com.elnovio.pl.system.database.schema;

import gw.entity.IEntityPropertyInfo;

/**
 * Told of the steps of a database upgrade, held in PLDependencies.
 */
public interface UpgradeListener {
  void upgradeStarted();

  void upgradeFinished();

  /**
   * Called for each field whose encryption the upgrade changed.
   */
  void encryptionChanged(IEntityPropertyInfo field);
}

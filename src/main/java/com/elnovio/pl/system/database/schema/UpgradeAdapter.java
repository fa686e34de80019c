package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityPropertyInfo;

/**
 * The platform's UpgradeListener: it does nothing on any upgrade step. A product that needs to hear
 * of them extends it.
 */
public class UpgradeAdapter implements UpgradeListener {

  public static void init() {
    PLDependencies.setUpgradeListener(new UpgradeAdapter());
  }

  @Override
  public void upgradeStarted() {
  }

  @Override
  public void upgradeFinished() {
  }

  @Override
  public void encryptionChanged(IEntityPropertyInfo field) {
  }
}

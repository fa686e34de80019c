package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;

/**
 * This tells upgrade code whether a table moves forward normally or through pre-upgrade, and which
 * support handles it.
 */
public interface Upgradeable {
  /**
   * Answers if the receiver can be moved forward in time
   * (like a normal user entity table), or if it must be
   * moved through pre-upgrade (like a temporary table).
   */
  public boolean isTemporaryTable();

  /**
   * Answers the upgradeSupport that corresponds with
   * this receiver.
   */
  public AbstractDBTableUpgradeSupport getUpgradeSupport();
}

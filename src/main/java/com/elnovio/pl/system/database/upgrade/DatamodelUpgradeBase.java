package com.elnovio.pl.system.database.upgrade;

/**
 * A database upgrade to one major version: the data model changes it makes before and after the
 * schema is upgraded, built from the helpers of the common base.
 */
public abstract class DatamodelUpgradeBase extends DatamodelUpgradeCommonBase {

  protected DatamodelUpgradeBase(int majorVersion) {
    super(majorVersion);
  }

  /**
   * The platform major version an application upgrade goes with, which orders it among the
   * platform upgrades; platform upgrades give 0.
   */
  public abstract int getAssociatedPlatformMajorVersion();
}

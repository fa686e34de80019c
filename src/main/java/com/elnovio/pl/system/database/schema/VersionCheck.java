package com.elnovio.pl.system.database.schema;

/**
 * A single upgradability check, run by VersionCheckGroupBase for a major/minor version.
 */
public interface VersionCheck
{
  /**
   * Verifies whether it makes sense for the upgrade path to continue, that is, whether the upgrade can
   * potentially work or not.
   */
  void verifyUpgradibility(Upgrader upgrader);

}

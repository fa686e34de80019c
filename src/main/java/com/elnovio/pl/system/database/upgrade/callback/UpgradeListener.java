package com.elnovio.pl.system.database.upgrade.callback;

/**
 * Provides the ability to attach callbacks to specific points during the upgrade process.
 */
public interface UpgradeListener {

  /**
   *Called by PL after it has finished doing the per-upgrade configuration for a full upgrade.
   */
  void fullUpgradeDatabaseWorkDone();

  /**
   *Called by PL after it has finished doing the per-upgrade configuration for a rolling upgrade.
   */
  void rollingUpgradeDatabaseWorkDone();

  /**
   *Called by PL after it has finished doing the per-upgrade configuration for a backout upgrade.
   */
  void backoutDatabaseWorkDone();
  
}

package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.exception.UpgradeException;

/**
 * This interface is for defining a callback that is notified on certain events in the
 * database upgrade process.
 */
public interface UpgradeCallback {
  /**
   * Called before the upgrade.
   * @param fromVersion the version of the schema the database had before the upgrade
   * @param toVersion the version of the schema to be upgraded to
   * @return true to continue the upgrade, false to not perform any upgrade
   */
  boolean beforeUpgrade(SchemaVersion fromVersion, SchemaVersion toVersion);

  /**
   * Called after the upgrade.
   * @param toVersion the version of the schema that was upgraded to
   */
  void afterUpgrade(SchemaVersion toVersion);

  /**
   * Called if the upgrade will not be run.
   * @param currentVersion the version of the schema that was detected
   */
  void upgradeNotRequired(SchemaVersion currentVersion);

  /**
   * Called once the database has been started.
   */
  void databaseStart();

  /**
   * Called if there is a schema error.
   *
   * @param ex the schema error
   * @return true if the upgrader needs to exit immediately.
   */
  boolean schemaError(UpgradeException ex);

}

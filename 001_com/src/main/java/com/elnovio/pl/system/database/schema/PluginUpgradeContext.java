/*
 * Adapts an Upgrader to IUpgradeContext. Each version getter reads one part of the upgrader's
 * current schema version. update logs the description, then runs the SQL through the upgrader
 * context's instrumentation, passing the preUpgrade flag fixed at construction, and returns that
 * call's int result.
 */
package com.elnovio.pl.system.database.schema;

import gw.api.system.PLLoggerCategories;
import gw.plugin.upgrade.IUpgradeContext;

/**
 * An IUpgradeContext backed by an Upgrader.
 */
public class PluginUpgradeContext implements IUpgradeContext {
  private final Upgrader _upgrader;
  private final boolean _preUpgrade;

  public PluginUpgradeContext(Upgrader upgrader, boolean preUpgrade) {
    _upgrader = upgrader;
    _preUpgrade = preUpgrade;
  }

  public int getCurrentMajorVersion() {
    return _upgrader.getCurrentSchemaVersion().getMajorVersion();
  }

  public int getCurrentMinorVersion() {
    // The plugin's "minor" version is the schema's datamodel version.
    return _upgrader.getCurrentSchemaVersion().getDatamodelVersion();
  }

  public int getCurrentPlatformVersion() {
    return _upgrader.getCurrentSchemaVersion().getPlatformDatamodelVersion();
  }

  public int getCurrentExtensionsVersion() {
    return _upgrader.getCurrentSchemaVersion().getExtensionsVersion();
  }

  public int update(String description, String sql) {
    PLLoggerCategories.SERVER_DATABASE.info("Executing custom SQL. Description: " + description);
    return _upgrader.getUpgraderContext().getInstrumentation()
            .executeCustomStatement(description, sql, _preUpgrade);
  }
}

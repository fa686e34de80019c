package com.elnovio.pl.system.database.datamodel.upgrade;

/**
 * A database object the upgrade brings in line with the data model.
 */
public interface IUpgradeableDatabaseObject {

  IUpgradeSupport getUpgradeSupport();

  /**
   * Whether the object is a temporary table.
   */
  boolean isTemporary();
}

package com.elnovio.pl.system.database.schema.triggergroups;

/**
 * Base class for any group of upgrade triggers that are marked as
 * applicable to a Platform database.
 */
public abstract class AbstractPermissionVersionTriggerGroup extends VersionTriggerGroupBase {
  public AbstractPermissionVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);

    // Every group built on this base starts out marked as applicable to Platform databases.
    this.setApplicableToPlatform(true);
  }
}

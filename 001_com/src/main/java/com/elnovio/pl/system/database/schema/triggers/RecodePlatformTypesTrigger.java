package com.elnovio.pl.system.database.schema.triggers;

/**
 * RecodeTypecodesTrigger that is only applicable to platform upgrades.
 */
public abstract class RecodePlatformTypesTrigger extends RecodeTypecodesTrigger {

  /**
   * Creates a new instance of the RecodePlatformTypesTrigger
   * @param schemaMajorVersion
   * @param platformDataModelSchemaVersion
   */
  protected RecodePlatformTypesTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion) {
    // The data model schema version is fixed at 0. The flags below limit this trigger to platform
    // upgrades.
    super(schemaMajorVersion, platformDataModelSchemaVersion, 0);

    setApplicableToPlatform(true);
    setApplicableToNonPlatform(false);
  }
}

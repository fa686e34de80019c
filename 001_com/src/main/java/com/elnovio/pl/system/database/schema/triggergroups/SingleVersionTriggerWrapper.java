/*
 * Adapts one VersionTrigger to the trigger-group interface: the version numbers go to
 * VersionTriggerGroupBase for the applicability check, and the trigger sits in a one-element
 * array.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;

/**
 * Allows the use of a VersionTrigger within the context of a VersionTriggerGroup.
 */
public class SingleVersionTriggerWrapper extends VersionTriggerGroupBase {
  private VersionTrigger[] _versionTriggers = new VersionTrigger[1];

  public SingleVersionTriggerWrapper(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                     int dataModelSchemaVersion, VersionTrigger versionTrigger) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _versionTriggers[0] = versionTrigger;
  }

  /**
   * Ignores the upgrader and returns the same stored array on every call.
   */
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    return _versionTriggers;
  }
}

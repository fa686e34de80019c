package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.schema.version.SchemaVersion;

/**
 * Groups version triggers for a from/to schema version pair. The order of the returned array is
 * the order of the triggers.
 */
public interface VersionTriggerGroup {
  /**
       * Returns whether this version trigger group should be run when going from fromVersion to toVersion.
       */
      boolean isApplicable(Upgrader upgrader, SchemaVersion fromVersion, SchemaVersion toVersion);

      /**
       * returns an ordered list of version triggers associated with the version trigger group.
       */
      VersionTrigger[] getVersionTriggers(Upgrader upgrader);
}

/*
 * Restricts the inherited drop of all foreign and primary keys to databases whose support object
 * is a MicrosoftSupport. On any other database isDDLNecessary returns false and the inherited
 * statements are not needed.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.support.MicrosoftSupport;

public class DropAllReferentialIntegrityForMicrosoftVersionTrigger extends DropAllReferentialIntegrityVersionTrigger {
  public DropAllReferentialIntegrityForMicrosoftVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  protected boolean isDDLNecessary(Upgrader upgrader) {
    return DatabaseDependencies.getDatabase().getDBSupport() instanceof MicrosoftSupport;
  }
}

/*
 * Fills the denormalized name fields of contacts once the upgrade is done. It hands the upgrader's
 * instrumentation and the shared database to a ContactNameDenormDBUpdater, which updates all of
 * them. Nothing happens before schema inspection, and executeAsAStep always returns true.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.contact.impl.ContactNameDenormDBUpdater;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;

public class DenormalizeContactNameVersionTrigger extends AbstractVersionTrigger
{
  public DenormalizeContactNameVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  public String getDescription() {
    return "Populating denorm name fields in contact";
  }


  /**
   * Left empty because all of the work happens in afterUpgrade.
   */
  public void beforeSchemaInspection(Upgrader upgrader) {

  }
  public void afterUpgrade(Upgrader upgrader) {
    new ContactNameDenormDBUpdater().updateAll(upgrader.getUpgraderContext().getInstrumentation(),
        DatabaseDependencies.getDatabase());
  }

  public boolean executeAsAStep(Upgrader upgrader) {
    return true;
  }
}

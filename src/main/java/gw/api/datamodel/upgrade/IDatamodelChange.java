package gw.api.datamodel.upgrade;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.database.upgrade.VersionAction;
import gw.lang.PublishInGosu;

/**
 * One change of the data model between versions, as the upgrade applies it: to the database,
 * and to documents archived under the earlier version.
 *
 * @param <T> the kind of database version trigger (before or after the schema upgrade)
 */
@PublishInGosu
public interface IDatamodelChange<T extends VersionAction> {

  /**
   * The trigger that upgrades the database, or null if the database needs no change.
   */
  T getDatabaseUpgradeVersionTrigger();

  /**
   * The trigger that upgrades archived documents, or null if they need no change.
   */
  ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger();
}

/*
 * Pairs an archived document upgrade trigger with no database trigger. Instances come only from
 * make, which wraps the archived document trigger. getDatabaseUpgradeVersionTrigger always returns
 * null, and getArchivedDocumentUpgradeVersionTrigger returns the wrapped trigger.
 */
package gw.api.database.upgrade;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.lang.PublishInGosu;

/**
 * A datamodel change that only upgrades archived documents: there is no database trigger, only
 * the archived document trigger.
 */
@PublishInGosu
public final class DatamodelChangeWithoutDatabaseChange<T extends VersionAction> implements IDatamodelChange<T> {
  private final ArchivedDocumentUpgradeVersionTrigger _archivedDocumentUpgradeVersionTrigger;

  private DatamodelChangeWithoutDatabaseChange(ArchivedDocumentUpgradeVersionTrigger archivedDocumentUpgradeVersionTrigger) {
    _archivedDocumentUpgradeVersionTrigger = archivedDocumentUpgradeVersionTrigger;
  }

  /**
   * No argument carries T, so it comes from the assignment target or an explicit type argument.
   */
  public static <T extends VersionAction> DatamodelChangeWithoutDatabaseChange<T> make(ArchivedDocumentUpgradeVersionTrigger archivedDocumentUpgradeVersionTrigger) {
    return new DatamodelChangeWithoutDatabaseChange<T>(archivedDocumentUpgradeVersionTrigger);
  }

  @Override
  public T getDatabaseUpgradeVersionTrigger() {
    return null;
  }

  @Override
  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
    return _archivedDocumentUpgradeVersionTrigger;
  }
}

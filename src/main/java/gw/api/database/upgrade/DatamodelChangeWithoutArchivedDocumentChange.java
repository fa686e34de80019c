/*
 * Pairs a database upgrade trigger with no archived document trigger, so only the database is
 * upgraded for this data model change. Instances come only from make.
 * getDatabaseUpgradeVersionTrigger returns the wrapped trigger, and
 * getArchivedDocumentUpgradeVersionTrigger always returns null.
 */
package gw.api.database.upgrade;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.lang.PublishInGosu;

/**
 * A data model change that only the database needs: archived documents are left as they are.
 */
@PublishInGosu
public final class DatamodelChangeWithoutArchivedDocumentChange<T extends VersionAction> implements IDatamodelChange<T> {

  private final T _databaseUpgradeVersionTrigger;

  private DatamodelChangeWithoutArchivedDocumentChange(T databaseUpgradeVersionTrigger) {
    _databaseUpgradeVersionTrigger = databaseUpgradeVersionTrigger;
  }

  /**
   * T is inferred from the trigger passed, so callers need no explicit type argument.
   */
  public static <T extends VersionAction> DatamodelChangeWithoutArchivedDocumentChange<T> make(T databaseUpgradeVersionTrigger) {
    return new DatamodelChangeWithoutArchivedDocumentChange<T>(databaseUpgradeVersionTrigger);
  }

  @Override
  public T getDatabaseUpgradeVersionTrigger() {
    return _databaseUpgradeVersionTrigger;
  }

  @Override
  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
    return null;
  }
}

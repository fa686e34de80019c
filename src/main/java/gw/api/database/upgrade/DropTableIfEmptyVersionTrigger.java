/*
 * Removes a database table that still exists but is no longer in the datamodel, acting both as the
 * trigger and as its own datamodel change. Its version check records a problem when such a table
 * still has rows, which blocks the drop. getDatabaseUpgradeVersionTrigger returns this object, and
 * there is no archived-document step.
 */
package gw.api.database.upgrade;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheck;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.datamodel.upgrade.IDatamodelChange;

public class DropTableIfEmptyVersionTrigger extends BeforeUpgradeVersionTrigger implements IDatamodelChange<BeforeUpgradeVersionTrigger> {

  /**
   * Looked up through getTable on each use and never cached as a table object.
   */
  private final String _tableName;

  public DropTableIfEmptyVersionTrigger(int minorVersionWhenTriggerIsApplicable, String tableName) {
    super(minorVersionWhenTriggerIsApplicable);
    _tableName = tableName;
  }

  @Override
  public void execute() {
    // Drops only a table that still exists and is gone from the datamodel. A non-empty table of
    // that kind is blocked by the version check below.
    if (getTable(_tableName).exists() && !getTable(_tableName).existsInDatamodel()) {
      getTable(_tableName).drop();
    }
  }

  @Override
  public String getDescription() {
    // The name shown comes from the table object returned by getTable, not from the stored string.
    return "Drop table " + getTable(_tableName).getName();
  }

  @Override
  public boolean hasVersionCheck() {
    return true;
  }

  @Override
  public BeforeUpgradeVersionCheck createVersionCheck() {
    return new BeforeUpgradeVersionCheck(getApplicableMinorVersion()) {
      @Override
      public void verifyUpgradability() {
        IBeforeUpgradeReadOnlyTable table = getTable(_tableName);
        // rowFound is queried only for a table that exists and is absent from the datamodel; any
        // other table passes without reading rows.
        if (table.exists() && !table.existsInDatamodel() && table.query().rowFound()) {
          addVersionCheckProblem("The table \"" + table.getName() + "\" has been removed from the out of box datamodel but is not empty. " +
              "If you want to keep this table please add an extensions (etx) file for the table to your datamodel so the datamodel and database will match. " +
              "If you do not want to keep this table please delete all rows so it can be dropped");
        }
      }

      @Override
      public String getDescription() {
        // The check's description depends only on the table name, not on the table's current
        // state.
        return "Checks that table \"" + getTable(_tableName).getName() + "\" is safe to drop, i.e. it is empty.";
      }
    };
  }

  @Override
  public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
    // The same object serves as the change and as its trigger.
    return this;
  }

  @Override
  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
    return null;
  }
}

/*
 * Removes the link from Workflow to MessageHistory, both in the live database and in archived
 * documents. The before-upgrade trigger finds the Workflow table through table metadata and drops
 * any foreign key on its MessageHistoryID column. The archive trigger removes the MessageHistory
 * property from the archived Workflow entity set. Each returns early or does nothing when its
 * table, column or entity set is absent. Both share DESC and the minor version passed to the
 * constructor.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.Workflow;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.api.system.PLLoggerCategory;

public class DropWorkflowMessageHistoryForeignKeyTrigger implements IDatamodelChange<BeforeUpgradeVersionTrigger> {
  private static final String DESC = "Remove the foreign key constraint on MessageHistory";
  private final int _minorVersionWhenTriggerIsApplicable;

  public DropWorkflowMessageHistoryForeignKeyTrigger(int minorVersionWhenTriggerIsApplicable) {
    _minorVersionWhenTriggerIsApplicable = minorVersionWhenTriggerIsApplicable;
  }

  @Override
  public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
    return new BeforeUpgradeVersionTrigger(_minorVersionWhenTriggerIsApplicable) {

      @Override
      public void execute() {
        // The physical table name comes from Workflow metadata rather than a literal.
        TableMetadata tm = DatabaseDependencies.getTableMetadataFactory().getTableMetadata(Workflow.TYPE.get());
        IBeforeUpgradeTable table = getTable(tm.getTableName());
        // Null or nonexistent tables end the trigger without error.
        if (table == null || !table.exists()) {
          return;  // nothing to drop
        }

        IBeforeUpgradeColumn column = table.getColumn("MessageHistoryID");
        if (column == null || !column.exists()) {
          return; // nothing to drop
        }

        // The column and its data stay in place; only a foreign key on it, if one is present, is
        // removed.
        column.dropForeignKeyIfAny();
      }

      @Override
      public String getDescription() {
        return DESC;
      }

      @Override
      public boolean hasVersionCheck() {
        return false;
      }
    };
  }

  @Override
  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
    return new ArchivedDocumentUpgradeVersionTrigger(_minorVersionWhenTriggerIsApplicable) {
      @Override
      public void execute() {
        if (getArchivedEntitySet("Workflow").exists()) {
          IArchivedEntitySet workflow = getArchivedEntitySet("Workflow");

          // An IllegalArgumentException from the property check or removal is logged at debug
          // level and swallowed, so the archive upgrade continues.
          try {
            // Delete the MessageHistory property from archived workflows
            if (workflow.hasProperty("MessageHistory")) {
              getArchivedEntitySet("Workflow").removeProperty("MessageHistory");
            }
          } catch (IllegalArgumentException iae) {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug( "Could not find attribute" , iae);
          }
        }
      }

      @Override
      public String getDescription() {
        return DESC;
      }
    };
  }
}

/*
 * Removes the WorkQueueName column from the WorkQueueWorkerControl table after deleting all of its
 * rows, and does nothing when the table is absent. The table name comes from the entity's metadata
 * rather than a literal.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.WorkQueueWorkerControl;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;

public class ChangeWorkQueueWorkerControlTrigger
    extends BeforeUpgradeVersionTrigger {

  /**
   * The caller decides the version at which this trigger applies, and the value is passed straight
   * to the base class.
   */
  public ChangeWorkQueueWorkerControlTrigger(int minorVersionWhenTriggerIsApplicable) {
    super(minorVersionWhenTriggerIsApplicable);
  }

  @Override
  public void execute() {
    TableMetadata tableMetadata =
        DatabaseDependencies.getTableMetadataFactory().getTableMetadata(WorkQueueWorkerControl.TYPE.get());
    IBeforeUpgradeTable table = getTable(tableMetadata.getTableName());
    if (table.exists()) {
      // The delete adds no conditions, so it removes every row. It runs before the column is
      // dropped.
      table.delete().execute();

      IBeforeUpgradeColumn column = table.getColumn("WorkQueueName");
      column.drop();
    }
  }

  @Override
  public String getDescription() {
    return "Drops WorkQueueWorkerControl.WorkQueueName column and deletes all current records";
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }
}

/*
 * Drops the AvailableSince and LastUpdateTime columns from each root table whose type is
 * assignable to WorkItem. Tables missing from the database are skipped. hasVersionCheck returns
 * false.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.WorkItem;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.util.TypeUtil;

import java.util.Collection;

/**
 * When this trigger is applied the AvailableSince and LastUpdateTime columns
 * will be removed from all WorkItem-related tables.
 */
public class DropWorkItemAvailableSinceAndLastUpdateColumnsTrigger  extends BeforeUpgradeVersionTrigger {

  public DropWorkItemAvailableSinceAndLastUpdateColumnsTrigger(final int minorVersionWhenTriggerIsApplicable) {
    super(minorVersionWhenTriggerIsApplicable);
  }

  public void execute() {
    // Only root tables from the metadata factory are scanned.
    Collection<TableMetadata> collection = DatabaseDependencies.getTableMetadataFactory().getRootTables();
    for (TableMetadata tableMetadata : collection) {
      // Assignability selects the WorkItem table and the root tables of any types assignable to
      // WorkItem.
      if(TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), tableMetadata.getType())) {
        IBeforeUpgradeTable table = getTable(tableMetadata.getTableName());
        // Only the table's existence is checked here before both columns are dropped.
        if(table.exists()) {
          table.getColumn("AvailableSince").drop();
          table.getColumn("LastUpdateTime").drop();
        }
      }
    }
  }

  public String getDescription() {
    return "Drops AvailableSince and LastUpdateTime columns in all WorkItem tables";
  }

  public boolean hasVersionCheck() {
    return false;
  }
}

/*
 * Renames the NumRetries column to Attempts, before the database upgrade, in each root table whose
 * type is assignable to WorkItem. It walks the root tables from the table metadata factory, so
 * subtypes that share a root table are covered through that table. The trigger declares no version
 * check.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.WorkItem;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.util.TypeUtil;

import java.util.Collection;

/**
 * Trigger for removing leading "num" from the WorkItem.NumRetries column
 * (renaming NumRetries to Attempts)
 */
public class FixWorkItemNumRetriesColumnTrigger extends BeforeUpgradeVersionTrigger {

  public FixWorkItemNumRetriesColumnTrigger(final int minorVersionWhenTriggerIsApplicable) {
    super(minorVersionWhenTriggerIsApplicable);
  }

  @Override
  public void execute() {
    final Collection<TableMetadata> collection = DatabaseDependencies.getTableMetadataFactory().getRootTables();
    for(TableMetadata tableMetadata: collection) {
      //noinspection unchecked
      if (TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), tableMetadata.getType())) {
        final IBeforeUpgradeTable table = getTable(tableMetadata.getTableName());
        // Only tables already present in the database are touched.
        if (table.exists()) {
          final IBeforeUpgradeColumn column = table.getColumn("NumRetries");
          column.rename("Attempts");
        }
      }
    }
  }

  @Override
  public String getDescription() {
    return "Renames WorkItem.NumRetries column to WorkItem.Attempts";
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }
}

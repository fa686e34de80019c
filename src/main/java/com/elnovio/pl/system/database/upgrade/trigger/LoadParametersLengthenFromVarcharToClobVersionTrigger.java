package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.LoadParameter;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;

/**
 * Lengthens the LoadParameter value column from a varchar to the CLOB of the data model.
 */
public class LoadParametersLengthenFromVarcharToClobVersionTrigger extends BeforeUpgradeVersionTrigger {

  public LoadParametersLengthenFromVarcharToClobVersionTrigger(int minorVersionWhenTriggerIsApplicable) {
    super(minorVersionWhenTriggerIsApplicable);
  }

  @Override
  public void execute() {
    TableMetadata tableMetadata =
        DatabaseDependencies.getTableMetadataFactory().getTableMetadata(LoadParameter.TYPE.get());
    IBeforeUpgradeTable table = getTable(tableMetadata.getTableName());
    // The trigger is a no-op when the table or the column is absent.
    if (table.exists()) {
      IBeforeUpgradeColumn column = table.getColumn("ParameterValue");
      if (column.exists()) {
        // The column keeps its values; only its type changes to the one of the data model.
        column.alterColumnTypeToMatchDatamodel();
      }
    }
  }

  @Override
  public String getDescription() {
    return "Lengthens the LoadParameter.ParameterValue column from varchar to CLOB";
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }
}

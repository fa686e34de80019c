/*
 * Drops NumThreads and Subtype from dbconsistcheckrun and Subtype from dbconsistcheckqueryexec. It
 * then fills null TableName and ThreadName values in dbconsistcheckqueryexec with "UNKNOWN". Each
 * table's steps run only if that table exists, so one table can be missing without affecting the
 * other.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;

public class ConsistencyCheckChangesVersionTrigger
    extends BeforeUpgradeVersionTrigger {

  public ConsistencyCheckChangesVersionTrigger() {
    super(31);
  }

  @Override
  public void execute() {
    IBeforeUpgradeTable ccRunTable = getTable("dbconsistcheckrun");
    if (ccRunTable.exists()) {
      // These drops do not check whether the column exists, whereas updateNullValues does.
      ccRunTable.getColumn("NumThreads").drop();
      ccRunTable.getColumn("Subtype").drop();
    }

    IBeforeUpgradeTable queryExecTable = getTable("dbconsistcheckqueryexec");
    if (queryExecTable.exists()) {
      queryExecTable.getColumn("Subtype").drop();
      updateNullValues(queryExecTable, "TableName");
      updateNullValues(queryExecTable, "ThreadName");
    }
  }

  /**
   * This skips the work when the column is absent. Otherwise it builds one update that sets the
   * column to "UNKNOWN" on rows matched by an Equals comparison with null, and then executes it.
   */
  private void updateNullValues(IBeforeUpgradeTable queryExecTable, String columnName) {
    if (queryExecTable.getColumn(columnName).exists()) {
      IBeforeUpgradeUpdateBuilder updateTableName = queryExecTable.update();
      updateTableName.set(columnName, "UNKNOWN").compare(columnName, Relop.Equals, null);
      updateTableName.execute();
    }
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

  @Override
  public String getDescription() {
    return "Converts a few columns that should not have nulls to non nullable columns";
  }
}

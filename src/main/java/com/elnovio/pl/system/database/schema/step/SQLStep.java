/*
 * Base for upgrade steps whose work is one prebuilt SQL string. Execution passes the stored SQL to
 * the database's update call, and a helper formats key column names.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;
import com.elnovio.pl.system.database.schema.UpgradeStep;
import com.elnovio.pl.system.database.schema.Upgrader;

/**
 * An <code>UpgradeStep</code> that executes a prescribed SQL statement.
 */
abstract class SQLStep
    extends UpgradeStep {

  protected SQLStep(OrderKeys.OrderKey execOrder) {
    super(execOrder);
  }

  public void executeStep(Upgrader upgrader) {
    this.getDatabase().update(getSql());
  }

  /**
   * Wraps the names in parentheses with comma-space separators. For example, {"a","b"} gives (a,
   * b), and an empty array gives ().
   */
  protected String getDisplayStringForKeyColumnNames(String[] keyColumnNames) {
    StringBuffer keyColumns = new StringBuffer();
    keyColumns.append("(");
    for (int ctr = 0; ctr < keyColumnNames.length; ctr++) {
      if (ctr > 0) {
        keyColumns.append(", ");

      }
      keyColumns.append(keyColumnNames[ctr]);
    }
    keyColumns.append(")");

    return keyColumns.toString();
  }

}

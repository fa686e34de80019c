/*
 * Copies each non-null cc_history.ruleid value into ruleuid during a schema upgrade. It issues one
 * UPDATE, only while the ruleid column still exists, and runs at the after-upgrade stage.
 */
package com.elnovio.pl.domain.history.upgrade;

import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.triggers.AbstractDMLVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.ExecutionTime;
import typekey.SQLStatementType;

public class UpgradeHistoryRuleIdToRuleUidVersionTrigger extends AbstractDMLVersionTrigger {
  public UpgradeHistoryRuleIdToRuleUidVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  /**
   * Once the ruleid column has been dropped by the companion drop trigger, this returns false and
   * the copy is skipped, so running it again is harmless.
   */
  protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
    return columnExists("cc_history", "ruleid");
  }

  public String getDescription() {
    return "Assigns cc_history.ruleid to ruleuid";
  }

  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    // Rows whose ruleid is null are left alone and keep whatever ruleuid they already hold.
    return new WrappedSQLStatement[] { new WrappedSQLStatement("UPDATE cc_history SET ruleuid = ruleid WHERE ruleid IS NOT NULL", getDescription(), SQLStatementType.TC_UPDATE, "cc_history") };
  }

  protected ExecutionTime getExecuteTime() {
    return ExecutionTime.AFTER_UPGRADE;
  }
}

package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.ArrayList;
import java.util.Map;

/**
 * SQL Server takes the joins of an update as they are: UPDATE alias SET ... FROM table alias
 * INNER JOIN ... ON (...) WHERE ...
 */
class UpdateBuilderJoinGeneratorMicrosoft implements IUpdateJoinGenerator {
  @Override
  public String generateSQL(Map<IBeforeUpgradeColumnRefInternal, Object> mappedValues, BeforeUpgradeUpdateBuilder updateBuilder, ArrayList<ADTValuePair> list) {
    BeforeUpgradeSelectBuilder selectBuilder = updateBuilder.getRestrictionInternal();
    assert !selectBuilder._joins.isEmpty();
    StringBuilder sqlText = new StringBuilder();
    sqlText.append("UPDATE ");
    selectBuilder.getTableAliasSupplier().appendTableAlias(sqlText);
    sqlText.append(" SET ");

    boolean first = true;
    for (Map.Entry<IBeforeUpgradeColumnRefInternal, Object> entry : mappedValues.entrySet()) {
      if (first) {
        first = false;
      } else {
        sqlText.append(", ");
      }

      final IBeforeUpgradeColumnRefInternal targetColumn = entry.getKey();
      sqlText.append(targetColumn.getColumnName()).append(" = ");
      Object value = entry.getValue();

      if (value instanceof BeforeUpgradeDMLBuilderWithMapBase.SubQueryData) {
        throw new IllegalArgumentException("Cannot set column \"" + targetColumn.getColumnName() + "\" with a subquery in a update-join.");
      } else {
        updateBuilder.appendRHS(sqlText, list, selectBuilder.getColumnRef(targetColumn.getColumn()), value);
      }
    }

    // "SELECT * FROM t1 a INNER JOIN ..." gives the FROM, joins and WHERE of the update.
    String inner = selectBuilder.generateQueryButDontExecute("*");
    assert inner.startsWith("SELECT * FROM ");
    sqlText.append(" ").append(inner.substring("SELECT * ".length()));

    return sqlText.toString();
  }
}

package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.ArrayList;
import java.util.Map;

/**
 * H2 has no UPDATE with joins, so the update is written as a MERGE: the joined query selects the
 * ID of each row to update with its new values, and the matched rows of the table are updated
 * from it:
 * MERGE INTO table a USING (SELECT a.ID AS UPDATE_ID, v1 AS UPDATE_VALUE_1 FROM table a INNER JOIN
 * ... WHERE ...) u ON (a.ID = u.UPDATE_ID) WHEN MATCHED THEN UPDATE SET col1 = u.UPDATE_VALUE_1
 */
class UpdateBuilderJoinGeneratorH2 implements IUpdateJoinGenerator {
  @Override
  public String generateSQL(Map<IBeforeUpgradeColumnRefInternal, Object> mappedValues, BeforeUpgradeUpdateBuilder updateBuilder, ArrayList<ADTValuePair> list) {
    BeforeUpgradeSelectBuilder selectBuilder = updateBuilder.getRestrictionInternal();
    assert !selectBuilder._joins.isEmpty();

    StringBuilder alias = new StringBuilder();
    selectBuilder.getTableAliasSupplier().appendTableAlias(alias);

    StringBuilder sqlText = new StringBuilder();
    sqlText.append("MERGE INTO ")
            .append(updateBuilder.getTable().getName())
            .append(" ").append(alias)
            .append(" USING (SELECT ").append(alias).append(".ID AS UPDATE_ID");

    StringBuilder setText = new StringBuilder();
    int index = 0;
    for (Map.Entry<IBeforeUpgradeColumnRefInternal, Object> entry : mappedValues.entrySet()) {
      index++;
      final IBeforeUpgradeColumnRefInternal targetColumn = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof BeforeUpgradeDMLBuilderWithMapBase.SubQueryData) {
        throw new IllegalArgumentException("Cannot set column \"" + targetColumn.getColumnName() + "\" with a subquery in a update-join.");
      }
      sqlText.append(", ");
      updateBuilder.appendRHS(sqlText, list, selectBuilder.getColumnRef(targetColumn.getColumn()), value);
      sqlText.append(" AS UPDATE_VALUE_").append(index);

      if (index > 1) {
        setText.append(", ");
      }
      setText.append(targetColumn.getColumnName()).append(" = u.UPDATE_VALUE_").append(index);
    }

    // "SELECT * FROM t1 a INNER JOIN ..." gives the FROM, joins and WHERE of the inner query.
    String inner = selectBuilder.generateQueryButDontExecute("*");
    assert inner.startsWith("SELECT * FROM ");
    sqlText.append(" ").append(inner.substring("SELECT * ".length()))
            .append(") u ON (").append(alias).append(".ID = u.UPDATE_ID)")
            .append(" WHEN MATCHED THEN UPDATE SET ").append(setText);

    return sqlText.toString();
  }
}

/*
 * Wraps a single nested function expression in a SQL CAST to a 255-character string type. The text
 * has the form CAST((expr) AS type(255)). The type is the national varchar name when the database
 * is configured for Unicode columns, and the plain varchar name otherwise.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.datatype.GWJdbcType;

import java.util.List;

final class BeforeUpgradeDBFunctionCastIntExprToString extends BeforeUpgradeDBFunctionWithExpressionList
{
  public BeforeUpgradeDBFunctionCastIntExprToString(IBeforeUpgradeDBFunction expression)
  {
    super(GWJdbcType.VARCHAR, expression);
  }

  @Override
  public String getDisplayName()
  {
    return "cast int to string";
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> bindVariablesOut, boolean useBindVariables)
  {
    // These asserts run only when assertions are enabled. Without them, a part that is not a
    // BeforeUpgradeDBFunctionMaker fails with ClassCastException at the cast below, and any extra
    // parts are ignored.
    assert _expressionParts.length == 1;
    assert _expressionParts[0] instanceof BeforeUpgradeDBFunctionMaker;

    stringBuilder.append("CAST(");
    stringBuilder.append("(");
    ((BeforeUpgradeDBFunctionMaker) _expressionParts[0]).appendSQLString(stringBuilder, bindVariablesOut, useBindVariables);

    final Database database = DatabaseDependencies.getDatabase();
    final DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();

    stringBuilder.append(")");
    stringBuilder.append(" AS ").append(database.isDatabaseConfiguredForUnicodeColumns() ? dbSupport.getDBNVarcharName() : dbSupport.getDBVarcharName()).append("(255)");
    stringBuilder.append(")");
  }
}

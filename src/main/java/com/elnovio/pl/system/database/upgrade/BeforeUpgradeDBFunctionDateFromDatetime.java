/*
 * Produces SQL that reduces a datetime or timestamp column, or a nested function result, to its
 * date, with the exact expression supplied by DBSupport.getDateFromTimestampSQL. The constructors
 * accept a read-only column, a column name, an internal column reference or a function. The base
 * class exposes whichever was given through getRHSExpression.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.datatype.GWJdbcType;

import java.util.List;

public class BeforeUpgradeDBFunctionDateFromDatetime extends BeforeUpgradeDBFunctionWithOneColumn
{
  private static final String DUMMY_FUNCTION = "DUMMY";

  public BeforeUpgradeDBFunctionDateFromDatetime(IBeforeUpgradeReadOnlyColumn col)
  {
    super(DUMMY_FUNCTION, col, GWJdbcType.TIMESTAMP);
  }

  public BeforeUpgradeDBFunctionDateFromDatetime(String columnName)
  {
    super(DUMMY_FUNCTION, columnName, GWJdbcType.TIMESTAMP);
  }

  public BeforeUpgradeDBFunctionDateFromDatetime(IBeforeUpgradeColumnRefInternal column)
  {
    super(DUMMY_FUNCTION, column, GWJdbcType.TIMESTAMP);
  }

  /**
   * Unlike the column constructors, this one calls the base constructor without a JDBC type
   * argument.
   */
  public BeforeUpgradeDBFunctionDateFromDatetime(BeforeUpgradeDBFunctionMaker function)
  {
    super(DUMMY_FUNCTION, function );
  }

  @Override
  public String getDisplayName()
  {
    return "Extract date trimmed to midnight from datetime or timestamp column or expression, "
           + getColumnName();
  }

  @Override
  public void appendSQLString(final StringBuilder stringBuilder, final List<ADTValuePair> bindVariablesOut,
      final boolean useBindVariables)
  {

    final StringBuilder stringBuilder2 = new StringBuilder();
    // The inner expression is rendered into a scratch builder first because the DBSupport call
    // takes finished text; its bind variables still go straight into bindVariablesOut.
    getRHSExpression().appendSQLString( stringBuilder2, bindVariablesOut, useBindVariables );

    final String dateFromDastetimeExpression =
        DatabaseDependencies.getDatabase().getDBSupport().getDateFromTimestampSQL(stringBuilder2.toString());
    stringBuilder.append(dateFromDastetimeExpression);

  }

}

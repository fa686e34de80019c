/*
 * Extracts one DatePart from a column as INTEGER SQL, leaving the database-specific form to
 * DBSupport.getDatePart. Each of the three constructors passes the column, in one of its forms, to
 * the one-column base class with a placeholder function name, and stores the requested part.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.DatePart;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.datatype.GWJdbcType;

import java.util.List;

public class BeforeUpgradeDBFunctionDatePart extends BeforeUpgradeDBFunctionWithOneColumn
{

  private static final String DUMMY_FUNCTION = "DUMMY";
  /**
   * Not null-checked; getDisplayName throws NullPointerException if it is null.
   */
  private final DatePart _datePart;

  public BeforeUpgradeDBFunctionDatePart(DatePart datePart, IBeforeUpgradeReadOnlyColumn col )
  {
    super(DUMMY_FUNCTION, col, GWJdbcType.INTEGER);
    _datePart = datePart;
  }

  public BeforeUpgradeDBFunctionDatePart(DatePart datePart, String columnName )
  {
    super(DUMMY_FUNCTION, columnName, GWJdbcType.INTEGER);
    _datePart = datePart;
  }

  public BeforeUpgradeDBFunctionDatePart( DatePart datePart, IBeforeUpgradeColumnRefInternal column )
  {
    super(DUMMY_FUNCTION, column, GWJdbcType.INTEGER);
    _datePart = datePart;
  }


  @Override
  public String getDisplayName()
  {
    return "Extract date part " + _datePart.toString() + " from column " + getColumnName();
  }

  @Override
  public void appendSQLString(final StringBuilder stringBuilder, final List<ADTValuePair> bindVariablesOut,
      final boolean useBindVariables)
  {

    final StringBuilder columnExpression = new StringBuilder();
    // Rendering the column first yields the text that getDatePart wraps, and records its bind
    // variables in order.
    getRHSExpression().appendSQLString(columnExpression, bindVariablesOut, useBindVariables);

    final DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    // The output is only what getDatePart returns, so the placeholder function name never reaches
    // the SQL.
    final String datePartExpression = dbSupport.getDatePart(_datePart, columnExpression.toString());
    stringBuilder.append(datePartExpression);

  }
}

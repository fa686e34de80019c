/*
 * Builds SQL that adds a fixed number of days to a date column, with the database-specific
 * expression supplied by DBSupport. Three constructors take the column as a read-only column, a
 * name or an internal column reference, and pass it to the one-column base class with a
 * placeholder function name and INTEGER type.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.datatype.GWJdbcType;

import java.util.List;

public class BeforeUpgradeDBFunctionAddDaysToDate extends BeforeUpgradeDBFunctionWithOneColumn {

  private static final String DUMMY_FUNCTION = "DUMMY";
  /**
   * Day count written into the SQL as given; it is not range-checked here and is fixed at
   * construction.
   */
  private int _daysToAdd;

  public BeforeUpgradeDBFunctionAddDaysToDate(int daysToAdd, IBeforeUpgradeReadOnlyColumn col ) {
    super(DUMMY_FUNCTION, col, GWJdbcType.INTEGER);
    _daysToAdd = daysToAdd;
  }

  public BeforeUpgradeDBFunctionAddDaysToDate(int daysToAdd, String columnName ) {
    super(DUMMY_FUNCTION, columnName, GWJdbcType.INTEGER);
    _daysToAdd = daysToAdd;
  }

  public BeforeUpgradeDBFunctionAddDaysToDate( int daysToAdd, IBeforeUpgradeColumnRefInternal column ) {
    super(DUMMY_FUNCTION, column, GWJdbcType.INTEGER);
    _daysToAdd = daysToAdd;
  }

  @Override
  public String getDisplayName() {
    return "Add " + Integer.toString(_daysToAdd) + " to date column " + getColumnName();
  }

  @Override
  public void appendSQLString( final StringBuilder stringBuilder, final List<ADTValuePair> bindVariablesOut, final boolean useBindVariables) {

    final StringBuilder columnExpression = new StringBuilder();
    // The column is rendered into its own builder first because DBSupport needs the finished text
    // to wrap; any bind variables it produces are added to bindVariablesOut during this step.
    getRHSExpression().appendSQLString(columnExpression, bindVariablesOut, useBindVariables);

    final DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    // The whole output comes from getAddDaysToColumnSQL, so the placeholder function name given to
    // the base class does not appear in it.
    final String datePartExpression = dbSupport.getAddDaysToColumnSQL(columnExpression.toString(), _daysToAdd);
    stringBuilder.append(datePartExpression);

  }

}

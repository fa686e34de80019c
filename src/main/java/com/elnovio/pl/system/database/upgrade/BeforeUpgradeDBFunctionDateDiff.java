/*
 * Computes the difference between two date expressions in days, hours, seconds or milliseconds, as
 * database-specific SQL from DBSupport. The constructor passes both dates to the expression-list
 * base class with INTEGER type and keeps them in its own fields. It then checks that each is a
 * non-null column reference or DB function. appendSQLString renders the start and end separately,
 * then picks the DBSupport method that matches the requested unit.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.DateDiffPart;
import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.util.List;

public class BeforeUpgradeDBFunctionDateDiff extends BeforeUpgradeDBFunctionWithExpressionList {

  private DateDiffPart _diffPart;
  private Object _startDate;
  private Object _endDate;

  /**
   * diffPart is not checked here; a null value surfaces later as NullPointerException at the
   * switch in appendSQLString.
   */
  public BeforeUpgradeDBFunctionDateDiff(DateDiffPart diffPart, Object startDate, Object endDate) {
    super(GWJdbcType.INTEGER, startDate, endDate);
    _diffPart = diffPart;
    _startDate = startDate;
    _endDate = endDate;

    validateDateArg("startDate", _startDate);
    validateDateArg("endDate", _endDate);
  }

  private void validateDateArg(String argName, Object date) {
    ArgCheck.nonNull(date, argName);

    if (!(date instanceof IBeforeUpgradeColumnRef) && !(date instanceof IBeforeUpgradeDBFunction)) {
      // getDisplayName returns a constant, so it can be used here while the object is still being
      // constructed.
      throw new IllegalArgumentException("The " + getDisplayName() + " db function has an illegal " + argName + ". Only IBeforeUpgradeColumnRef's and IBeforeUpgradeDBFunction's are allowed, but got: " + date.getClass().getName());
    }
  }

  @Override
  public String getDisplayName() {
    return "datediff";
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> bindVariablesOut, boolean useBindVariables) {
    // The start is rendered before the end, so bind variables from the start expression come
    // before those of the end expression in bindVariablesOut.
    StringBuilder startDate = new StringBuilder();
    ((IQueryableTermRHS) _startDate).appendSQLString(startDate, bindVariablesOut, useBindVariables);

    StringBuilder endDate = new StringBuilder();
    ((IQueryableTermRHS) _endDate).appendSQLString(endDate, bindVariablesOut, useBindVariables);

    DBSupport dbs = DatabaseDependencies.getDatabase().getDBSupport();

    // Each supported unit returns right after appending. Any other DateDiffPart value falls
    // through to the IllegalArgumentException below, by which point bind variables for both dates
    // have already been added.
    switch (_diffPart) {
      case DAYS:
        stringBuilder.append(dbs.getDiffInDaysSQL(startDate.toString(), endDate.toString()));
        return;
      case HOURS:
        stringBuilder.append(dbs.getDiffInHoursSQL(startDate.toString(), endDate.toString()));
        return;
      case SECONDS:
        stringBuilder.append(dbs.getDiffInSecsSQL(startDate.toString(), endDate.toString()));
        return;
      case MILLISECONDS:
        stringBuilder.append(dbs.getDiffInMillisecsSQL(startDate.toString(), endDate.toString()));
        return;
    }

    throw new IllegalArgumentException("Unsupported DateDiffPart specified.");
  }

}

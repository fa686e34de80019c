/*
 * Builds SQL function expressions for queries that run before a database upgrade, and serves as
 * the shared base type for every such expression. Each static factory only picks a concrete
 * subclass and passes its arguments through. Aggregate-style calls (Sum, Max, Min, Avg, Count,
 * Abs) differ only in the function-name constant handed to the same one-column class. A function
 * input can be a read-only column, a column-name string, a column ref or another function.
 * Subclasses implement verifyColumns, which resolves and checks column refs against the table
 * being queried before the expression is rendered as SQL.
 */
package com.elnovio.pl.system.database.upgrade;

import gw.api.database.DateDiffPart;
import gw.api.database.DatePart;
import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.datatype.GWJdbcType;

/**
 * Also implements IQueryableTermRHS, so a built function can be used as the right-hand side of a
 * query term or nested inside another function.
 */
public abstract class BeforeUpgradeDBFunctionMaker implements IBeforeUpgradeDBFunction, IQueryableTermRHS {

  /**
   * Function names are emitted verbatim as the SQL function keyword, so each value must be valid
   * on every supported database.
   */
  private static final String AVG_DB_FUNCTION = "AVG";
  protected static final String COUNT_DB_FUNCTION = "COUNT";
  private static final String MIN_DB_FUNCTION = "MIN";
  private static final String MAX_DB_FUNCTION = "MAX";
  private static final String SUM_DB_FUNCTION = "SUM";

  private static final String ABS_DB_FUNCTION = "ABS";

  /**
   * Protected, so instances come from the static factories or from subclasses in this package.
   */
  protected BeforeUpgradeDBFunctionMaker() {
  }

  /**
   * Defaults to false; the three-argument Literal factory is the only factory here that lets the
   * caller set this flag.
   */
  public boolean isAggregate() {
    return false;
  }

  public static BeforeUpgradeDBFunctionMaker Sum(IBeforeUpgradeReadOnlyColumn column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(SUM_DB_FUNCTION, column);
  }

  public static BeforeUpgradeDBFunctionMaker Sum(String column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(SUM_DB_FUNCTION, column);
  }

  public static BeforeUpgradeDBFunctionMaker Sum(IBeforeUpgradeColumnRef column) {
    // The cast requires the ref to be this package's internal implementation; any other
    // IBeforeUpgradeColumnRef fails here with a ClassCastException. The same holds for every
    // factory below that casts a column ref.
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(SUM_DB_FUNCTION, (IBeforeUpgradeColumnRefInternal) column);
  }

  public static BeforeUpgradeDBFunctionMaker Sum(IBeforeUpgradeDBFunction function) {
    // The cast requires the function to come from one of these factories; any other
    // IBeforeUpgradeDBFunction implementation fails with a ClassCastException.
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(SUM_DB_FUNCTION, (BeforeUpgradeDBFunctionMaker) function);
  }

  public static BeforeUpgradeDBFunctionMaker Max(IBeforeUpgradeReadOnlyColumn column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(MAX_DB_FUNCTION, column);
  }

  public static BeforeUpgradeDBFunctionMaker Max(String column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(MAX_DB_FUNCTION, column);
  }

  public static BeforeUpgradeDBFunctionMaker Max(IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(MAX_DB_FUNCTION, (IBeforeUpgradeColumnRefInternal) column);
  }

  public static BeforeUpgradeDBFunctionMaker Max(IBeforeUpgradeDBFunction function) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(MAX_DB_FUNCTION, (BeforeUpgradeDBFunctionMaker) function);
  }

  public static BeforeUpgradeDBFunctionMaker Min(IBeforeUpgradeReadOnlyColumn column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(MIN_DB_FUNCTION, column);
  }

  public static BeforeUpgradeDBFunctionMaker Min(String column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(MIN_DB_FUNCTION, column);
  }

  public static BeforeUpgradeDBFunctionMaker Min(IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(MIN_DB_FUNCTION, (IBeforeUpgradeColumnRefInternal) column);
  }

  public static BeforeUpgradeDBFunctionMaker Min(IBeforeUpgradeDBFunction function) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(MIN_DB_FUNCTION, (BeforeUpgradeDBFunctionMaker) function);
  }

  public static BeforeUpgradeDBFunctionMaker Avg(IBeforeUpgradeReadOnlyColumn column) {
    // The column overloads of Avg fix the result type to DECIMAL, whatever the column's own type
    // is.
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(AVG_DB_FUNCTION, column, GWJdbcType.DECIMAL);
  }

  public static BeforeUpgradeDBFunctionMaker Avg(String column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(AVG_DB_FUNCTION, column, GWJdbcType.DECIMAL);
  }

  public static BeforeUpgradeDBFunctionMaker Avg(IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(AVG_DB_FUNCTION, (IBeforeUpgradeColumnRefInternal) column, GWJdbcType.DECIMAL);
  }

  public static BeforeUpgradeDBFunctionMaker Avg(IBeforeUpgradeDBFunction function) {
    // Unlike the column overloads, no return type is passed here.
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(AVG_DB_FUNCTION, (BeforeUpgradeDBFunctionMaker) function);
  }

  public static BeforeUpgradeDBFunctionMaker Count(IBeforeUpgradeReadOnlyColumn column) {
    // Count overloads that take a column fix the result type to INTEGER.
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(COUNT_DB_FUNCTION, column, GWJdbcType.INTEGER);
  }

  public static BeforeUpgradeDBFunctionMaker Count(String column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(COUNT_DB_FUNCTION, column, GWJdbcType.INTEGER);
  }

  public static BeforeUpgradeDBFunctionMaker Count(IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(COUNT_DB_FUNCTION, (IBeforeUpgradeColumnRefInternal) column, GWJdbcType.INTEGER);
  }

  public static BeforeUpgradeDBFunctionMaker Count(IBeforeUpgradeDBFunction function) {
    // This overload passes no INTEGER type, unlike the withDistinct variant below that also takes
    // a function.
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(COUNT_DB_FUNCTION, (BeforeUpgradeDBFunctionMaker) function);
  }

  public static BeforeUpgradeDBFunctionMaker Count(boolean withDistinct, IBeforeUpgradeReadOnlyColumn column) {
    // With withDistinct true, the SQL is rendered as COUNT(DISTINCT ...).
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(withDistinct, COUNT_DB_FUNCTION, column, GWJdbcType.INTEGER);
  }

  public static BeforeUpgradeDBFunctionMaker Count(boolean withDistinct, String column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(withDistinct, COUNT_DB_FUNCTION, column, GWJdbcType.INTEGER);
  }

  public static BeforeUpgradeDBFunctionMaker Count(boolean withDistinct, IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(withDistinct, COUNT_DB_FUNCTION, (IBeforeUpgradeColumnRefInternal) column, GWJdbcType.INTEGER);
  }

  public static BeforeUpgradeDBFunctionMaker Count(boolean withDistinct, IBeforeUpgradeDBFunction function) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(withDistinct, COUNT_DB_FUNCTION, (BeforeUpgradeDBFunctionMaker) function, GWJdbcType.INTEGER);
  }

  public static BeforeUpgradeDBFunctionMaker Abs(IBeforeUpgradeReadOnlyColumn column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(ABS_DB_FUNCTION, column);
  }

  public static BeforeUpgradeDBFunctionMaker Abs(String column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(ABS_DB_FUNCTION, column);
  }

  public static BeforeUpgradeDBFunctionMaker Abs(IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(ABS_DB_FUNCTION, (IBeforeUpgradeColumnRefInternal) column);
  }

  public static BeforeUpgradeDBFunctionMaker Abs(IBeforeUpgradeDBFunction function) {
    return new BeforeUpgradeAggregateDBFunctionWithOneColumn(ABS_DB_FUNCTION, (BeforeUpgradeDBFunctionMaker) function);
  }

  public static BeforeUpgradeDBFunctionMaker SearchDenorm(IBeforeUpgradeReadOnlyColumn column) {
    // Result is always typed VARCHAR, whatever the column's type, because the wrapper yields a
    // search string.
    return new BeforeUpgradeDBFunctionSearchDenorm(column);
  }

  public static BeforeUpgradeDBFunctionMaker SearchDenorm(String column) {
    return new BeforeUpgradeDBFunctionSearchDenorm(column);
  }

  public static BeforeUpgradeDBFunctionMaker SearchDenorm(IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeDBFunctionSearchDenorm((IBeforeUpgradeColumnRefInternal) column);
  }

  public static BeforeUpgradeDBFunctionMaker Literal(Object... expressionParts) {
    // Chains through the overloads below. Literal("x") becomes Literal(null, "x"), which becomes
    // Literal(false, null, "x"): a non-aggregate with no declared return type.
    return Literal(null, expressionParts);
  }

  public static BeforeUpgradeDBFunctionMaker Literal(GWJdbcType returnType, Object... expressionParts) {
    return Literal(false, returnType, expressionParts);
  }

  public static BeforeUpgradeDBFunctionMaker Literal(boolean isAggregate, GWJdbcType returnType, Object... expressionParts) {
    return new BeforeUpgradeDBFunctionLiteral(isAggregate, returnType, expressionParts);
  }

  public static BeforeUpgradeDBFunctionMaker Concatenate(Object... expressionParts) {
    // Unlike Literal and Coalesce, this factory takes no return type argument.
    return new BeforeUpgradeDBFunctionConcatenate(expressionParts);
  }

  public static BeforeUpgradeDBFunctionMaker Coalesce(GWJdbcType returnType, Object... expressionParts) {
    return new BeforeUpgradeDBFunctionCoalesce(returnType, expressionParts);
  }

  public static IBeforeUpgradeDBFunction ID(IBeforeUpgradeReadOnlyColumn prototypeColumn, long startID) {
    // Unlike the other factories, the ID and Date factories return the interface type rather than
    // the maker. The starting value is passed through to the function object.
    return new BeforeUpgradeDBFunctionID(startID, prototypeColumn);
  }

  public static IBeforeUpgradeDBFunction ID(String prototypeColumn, long startID) {
    return new BeforeUpgradeDBFunctionID(startID, prototypeColumn);
  }

  public static IBeforeUpgradeDBFunction ID(IBeforeUpgradeColumnRef prototypeColumn, long startID) {
    // This overload passes the column ref without a cast, unlike the other column-ref factories.
    return new BeforeUpgradeDBFunctionID(startID, prototypeColumn);
  }
  
  public static IBeforeUpgradeDBFunction CastIntExpressionAsString( IBeforeUpgradeDBFunction beforeUpgradeDBFunction ) {
    // Wraps another function, not a column; the argument is handed over uncast.
    return new BeforeUpgradeDBFunctionCastIntExprToString( beforeUpgradeDBFunction );
  }

  // Call this method when you are sure the columns in the table expression did not go through column ref check yet
  abstract void verifyColumns(IQueryableTable queryableTable);

  public static IBeforeUpgradeDBFunction DateDiff(DateDiffPart diffPart, Object startDate, Object endDate) {
    // The two dates are untyped Objects, so any check on them happens in the constructor.
    return new BeforeUpgradeDBFunctionDateDiff(diffPart, startDate, endDate);
  }

  public static IBeforeUpgradeDBFunction DatePart(DatePart datePart, IBeforeUpgradeReadOnlyColumn column) {
    return new BeforeUpgradeDBFunctionDatePart(datePart, column);
  }

  public static IBeforeUpgradeDBFunction DatePart(DatePart datePart, String column) {
    return new BeforeUpgradeDBFunctionDatePart(datePart, column);
  }

  public static IBeforeUpgradeDBFunction DatePart(DatePart datePart, IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeDBFunctionDatePart(datePart, (IBeforeUpgradeColumnRefInternal) column);
  }

  public static IBeforeUpgradeDBFunction AddDaysToDate(int daysToAdd, IBeforeUpgradeReadOnlyColumn column) {
    // daysToAdd may be zero or negative; it is passed through without a check here.
    return new BeforeUpgradeDBFunctionAddDaysToDate(daysToAdd, column);
  }

  public static IBeforeUpgradeDBFunction AddDaysToDate(int daysToAdd, String column) {
    return new BeforeUpgradeDBFunctionAddDaysToDate(daysToAdd, column);
  }

  public static IBeforeUpgradeDBFunction AddDaysToDate(int daysToAdd, IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeDBFunctionAddDaysToDate(daysToAdd, (IBeforeUpgradeColumnRefInternal) column);
  }

  public static IBeforeUpgradeDBFunction DateFromDatetime(IBeforeUpgradeReadOnlyColumn column) {
    return new BeforeUpgradeDBFunctionDateFromDatetime(column);
  }

  public static IBeforeUpgradeDBFunction DateFromDatetime(String column) {
    return new BeforeUpgradeDBFunctionDateFromDatetime(column);
  }

  public static IBeforeUpgradeDBFunction DateFromDatetime(IBeforeUpgradeColumnRef column) {
    return new BeforeUpgradeDBFunctionDateFromDatetime((IBeforeUpgradeColumnRefInternal) column);
  }

  public static IBeforeUpgradeDBFunction DateFromDatetime(IBeforeUpgradeDBFunction function) {
    // The cast means the argument must be a function built by one of these factories.
    return new BeforeUpgradeDBFunctionDateFromDatetime((BeforeUpgradeDBFunctionMaker) function);
  }

}

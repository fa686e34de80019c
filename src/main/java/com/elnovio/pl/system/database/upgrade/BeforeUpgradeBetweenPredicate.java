/*
 * Builds a SQL BETWEEN condition for before-upgrade queries from one queryable term and two bound
 * values. appendSQLString writes the term, then BETWEEN, the first bound, AND and the second
 * bound. The predicate's JDBC type and database type representation are both taken from the term.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.Range;
import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.util.List;

class BeforeUpgradeBetweenPredicate implements IBeforeUpgradePredicate {

  private final IQueryableTermRHS _term;

  private final Object _value1;
  private final Object _value2;

  /**
   * Constructs a predicate checking that the term lies between the first and last values of the range.
   *
   * @param term   the term to check
   * @param range  the range whose first and last values are the bounds
   */
  public BeforeUpgradeBetweenPredicate(final IQueryableTermRHS term, final Range range) {
    // The range's first and last values become the lower and upper bounds, and a null range fails
    // here with a NullPointerException before any argument check.
    this(term, range.getFirst(), range.getLast());
  }

  public BeforeUpgradeBetweenPredicate(final IQueryableTermRHS term, final Object value1, final Object value2) {
    ArgCheck.nonNull(term, "term");
    ArgCheck.nonNull(value1, "value1");
    ArgCheck.nonNull(value2, "value2");

    _term = term;
    _value1 = value1;
    _value2 = value2;
  }

  @Override
  public String getDisplayName() {
    return "Between predicate on " + _term.getDisplayName() + " between " + _value1 + " and " + _value2;
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> sqlPairs, boolean useBindVariables){
    _term.appendSQLString(stringBuilder, sqlPairs, useBindVariables);
    stringBuilder.append(" BETWEEN ");
    appendSQLStringForValue(_value1, stringBuilder, sqlPairs, useBindVariables);
    stringBuilder.append(" AND ");
    appendSQLStringForValue(_value2, stringBuilder, sqlPairs, useBindVariables);
  }

  /**
   * A bound that is itself a queryable term, such as another column, renders its own SQL. Any
   * other value is appended through TermSQLStringUtil using the compared term's JDBC type, so both
   * bounds are typed like the term.
   */
  private void appendSQLStringForValue(final Object value, StringBuilder stringBuilder, List<ADTValuePair> sqlPairs, boolean useBindVariables) {
    if (value instanceof IQueryableTermRHS) {
      ((IQueryableTermRHS) value).appendSQLString(stringBuilder, sqlPairs, useBindVariables);
    } else {
      TermSQLStringUtil.appendQueryString(stringBuilder, value, _term.getJdbcType(), sqlPairs, useBindVariables);
    }
  }

  @Override
  public GWJdbcType getJdbcType() {
    return _term.getJdbcType();
  }

  @Override
  public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase() {
    return _term.getTypeRepresentationInDatabase();
  }
}

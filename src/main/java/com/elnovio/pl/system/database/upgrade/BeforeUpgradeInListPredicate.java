/*
 * Renders an IN or NOT IN test on one term as SQL for before-upgrade queries. Its JDBC type and
 * stored type come from the term, and each plain value is written according to that type.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The term is (or, with notIn, is not) one of a list of values. An empty list matches no row, or
 * with notIn every row.
 */
class BeforeUpgradeInListPredicate implements IBeforeUpgradePredicate {

  private final IQueryableTermRHS _term;
  private final List<Object> _values;
  private final boolean _notIn;

  public BeforeUpgradeInListPredicate(final IQueryableTermRHS term, final Collection<?> values, final boolean notIn) {
    ArgCheck.nonNull(term, "term");
    ArgCheck.nonNull(values, "values");

    _term = term;
    // The values are copied here, so later changes to the caller's collection don't change the
    // SQL.
    _values = new ArrayList<Object>(values);
    _notIn = notIn;
  }

  @Override
  public String getDisplayName() {
    return "In list predicate on " + _term.getDisplayName() + (_notIn ? " not in " : " in ") + _values;
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> sqlPairs, boolean useBindVariables) {
    // An empty IN list is not valid SQL, so a constant condition is written instead: 1 = 0 matches
    // nothing and 1 = 1 matches everything.
    if (_values.isEmpty()) {
      stringBuilder.append(_notIn ? "1 = 1" : "1 = 0");
      return;
    }
    _term.appendSQLString(stringBuilder, sqlPairs, useBindVariables);
    stringBuilder.append(_notIn ? " NOT IN (" : " IN (");
    boolean first = true;
    for (Object value : _values) {
      if (!first) {
        stringBuilder.append(", ");
      }
      first = false;
      // A value that is itself a term writes its own SQL. Any other value is written through the
      // tested term's JDBC type, for example as a bind variable or a literal, depending on
      // useBindVariables.
      if (value instanceof IQueryableTermRHS) {
        ((IQueryableTermRHS) value).appendSQLString(stringBuilder, sqlPairs, useBindVariables);
      } else {
        TermSQLStringUtil.appendQueryString(stringBuilder, value, _term.getJdbcType(), sqlPairs, useBindVariables);
      }
    }
    stringBuilder.append(")");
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

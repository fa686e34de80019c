package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.util.List;

/**
 * Compares the term with the result of another query that selects one column or function, e.g.
 * "t1.ID IN (SELECT t2.OwnerID FROM ...)" or "t1.Amount &gt; (SELECT ...)".
 */
class BeforeUpgradeSubselectPredicate implements IBeforeUpgradePredicate {

  private final IQueryableTermRHS _term;
  private final String _operator;
  private final BeforeUpgradeSelectBuilder _subquery;
  private final Object _columnInSubquery;

  /**
   * @param operator the SQL operator, such as "IN", "NOT IN" or "="
   * @param columnInSubquery a column, column name or function of the subquery's table
   */
  public BeforeUpgradeSubselectPredicate(final IQueryableTermRHS term, final String operator,
                                         final BeforeUpgradeSelectBuilder subquery, final Object columnInSubquery) {
    ArgCheck.nonNull(term, "term");
    ArgCheck.nonNull(subquery, "subquery");
    ArgCheck.nonNull(columnInSubquery, "columnInSubquery");

    _term = term;
    _operator = operator;
    _subquery = subquery;
    _columnInSubquery = columnInSubquery;
  }

  @Override
  public String getDisplayName() {
    return "Subselect predicate on " + _term.getDisplayName() + " " + _operator + " subquery";
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> sqlPairs, boolean useBindVariables) {
    _term.appendSQLString(stringBuilder, sqlPairs, useBindVariables);
    stringBuilder.append(" ").append(_operator).append(" (");
    _subquery.appendSQLStringForSELECT(stringBuilder, sqlPairs, _columnInSubquery);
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

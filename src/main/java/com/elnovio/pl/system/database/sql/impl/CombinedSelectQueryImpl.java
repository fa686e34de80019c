/*
 * Combines two query expressions with an operator and marks each side as a component query. It
 * renders as the inherited limit/offset prefix followed by the left query, the operator and the
 * right query.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.CombineOperator;
import com.elnovio.pl.system.database.sql.CombinedSelectQuery;
import com.elnovio.pl.system.database.sql.QueryExpression;

/*
 * A select query combining two different select queries using for example INTERSECT or EXCEPT.
 */
public class CombinedSelectQueryImpl extends AbstractQueryExpression implements CombinedSelectQuery {

  private QueryExpression _leftQuery;
  private CombineOperator _combineOperator;
  private QueryExpression _rightQuery;

  public CombinedSelectQueryImpl(
      QueryExpression lhsSelectQuery,
      CombineOperator action,
      QueryExpression rhsSelectQuery) {
    // Both operands are flagged as component queries. The casts require them to extend
    // AbstractQueryExpression; any other QueryExpression throws ClassCastException.
    _leftQuery = lhsSelectQuery;
    ((AbstractQueryExpression) _leftQuery).setComponentQuery(true);
    _combineOperator = action;
    _rightQuery = rhsSelectQuery;
    ((AbstractQueryExpression) _rightQuery).setComponentQuery(true);
  }

  public QueryExpression getLeftComponentQuery() {
    return _leftQuery;
  }

  public CombineOperator getCombineOperator() {
    return _combineOperator;
  }

  public QueryExpression getRightComponentQuery() {
    return _rightQuery;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // With limit 5, left query L, operator op and right query R this gives "limit(5) L op R". With
    // no limit or offset the result begins with a space.
    sb.append(super.toString())
      .append(" ")
      .append(getLeftComponentQuery())
      .append(" ")
      .append(getCombineOperator())
      .append(" ")
      .append(getRightComponentQuery());

    return sb.toString();

  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}

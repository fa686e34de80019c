/*
 * Shared state for query expressions: optional limit and offset clauses, and a flag that
 * CombinedSelectQueryImpl sets on both of its operands.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.LimitClause;
import com.elnovio.pl.system.database.sql.OffsetClause;
import com.elnovio.pl.system.database.sql.QueryExpression;

/*
 * A partial implementation of QueryExpression.
 */
public abstract class AbstractQueryExpression extends AbstractSelectQueryItem implements QueryExpression {
  
  LimitClause _limitClause;
  OffsetClause _offsetClause;
  /**
   * False by default. CombinedSelectQueryImpl's constructor sets it to true for its left and right
   * queries.
   */
  boolean _isComponentQuery = false;
  
  public LimitClause getLimitClause() {
    return _limitClause;  
  }

  public OffsetClause getOffsetClause() {
    return _offsetClause;
  }

  public boolean isComponentQuery() {
    return _isComponentQuery;
  }

  public void setLimitClause(LimitClause limitClause) {
    _limitClause = limitClause;
  }

  public void setOffsetClause(OffsetClause offsetClause) {
    _offsetClause = offsetClause;
  }

  public void setComponentQuery(boolean isComponentQuery) {
    _isComponentQuery = isComponentQuery;
  }

  @Override
  public String toString() {
    // Builds a debug-style prefix. With limit 10 and offset 20 this yields "limit(10)offset(20)",
    // and with neither clause set it is empty.
    StringBuilder sb = new StringBuilder();
    if (_limitClause != null) {
      sb.append("limit(").append(_limitClause.getNumberOfRecords()).append(")");
    }
    if (_offsetClause != null) {
      sb.append("offset(").append(_offsetClause.getRowOffset()).append(")");
    }
    return sb.toString();
  } 
}

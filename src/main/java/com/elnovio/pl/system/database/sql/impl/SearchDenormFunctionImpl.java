/*
 * Wraps one value expression and renders it inside Lower(...); the wrapped expression stays
 * reachable for visitors.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.SearchDenormFunction;
import com.elnovio.pl.system.database.sql.ValueExpression;

public class SearchDenormFunctionImpl extends AbstractSelectQueryItem implements SearchDenormFunction {

  private ValueExpression _expression;

  public SearchDenormFunctionImpl(ValueExpression expression) {
    _expression = expression;
  }

  @Override
  public ValueExpression getExpression() {
    return _expression;
  }

  /**
   * Example: an expression whose text is t.name renders as Lower(t.name).
   */
  @Override
  public String toString() {
    return "Lower(" + getExpression().toString() + ")";
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}

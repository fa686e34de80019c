/*
 * A binary comparison that pairs the left and right operands with a Relop operator and carries a
 * mayAddIsNotNull flag for consumers to read.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.ComparisonPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

/*
 * Represents a BinaryPredicate which is a comparison.
 */
public class ComparisonPredicateImpl extends AbstractBinaryPredicate implements ComparisonPredicate {
  private Relop _op;
  /**
   * False unless setMayAddIsNotNull is called, and toString ignores it.
   */
  private boolean _mayAddIsNotNull = false;

  public ComparisonPredicateImpl(ValueExpression left, Relop op, ValueExpression right) {
    super(left, right);
    _op = op;
  }
  
  public Relop getComparisonOperator() {
    return _op;
  }
  
  public boolean isMayAddIsNotNull() {
    return _mayAddIsNotNull;
  }

  public void setMayAddIsNotNull(boolean mayAddIsNotNull) {
    this._mayAddIsNotNull = mayAddIsNotNull;
  }
  
  @Override
  public String toString() {
    // No spaces are added, so the operator text alone separates the operands. If that text is "=",
    // operands a and b print as "a=b".
    return getLeft() + getComparisonOperator().getOperatorText() + getRight();
  }
  
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }    
}

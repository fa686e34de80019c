/*
 * A BETWEEN predicate that keeps the tested value as the left operand and the two bounds as the
 * rights list.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BetweenPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

/*
 * A BETWEEN-predicate. It specifies a range where a value should be checked on.
 */
public class BetweenPredicateImpl extends AbstractMultiaryPredicate implements BetweenPredicate {

  public BetweenPredicateImpl(ValueExpression left, ValueExpression start, ValueExpression end) {
    super(left, start, end);
  }

  /**
   * Relies on the constructor passing start then end, so index 0 is the start and index 1 is the
   * end.
   */
  public ValueExpression getStart() {
    return getRights().get(0);
  }

  public ValueExpression getEnd() {
    return getRights().get(1);
  }

  @Override
  public String toString() {
    // For x, 1 and 5 this yields "x BETWEEN 1 AND 5".
    return getLeft() + " BETWEEN " + getStart() + " AND " + getEnd();
  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}

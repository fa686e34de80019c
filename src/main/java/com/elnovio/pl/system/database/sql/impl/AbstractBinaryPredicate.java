/*
 * Base for predicates with two operands. It only keeps the left and right ValueExpressions for
 * getLeft and getRight, and takes the rest from AbstractSelectQueryItem.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.BinaryPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

/*
 * An abstract BinaryPredicate.
 */
public abstract class AbstractBinaryPredicate extends AbstractSelectQueryItem implements BinaryPredicate {
  /**
   * Assigned only in the constructor. Subclasses read them through the getters, since the fields
   * are private.
   */
  private ValueExpression _left;
  private ValueExpression _right;

  /**
   * Stores both operands as given, with no null check.
   */
  public AbstractBinaryPredicate(ValueExpression left, ValueExpression right) {
    _left = left;
    _right = right;
  }

  public ValueExpression getLeft() {
    return _left;
  }

  public ValueExpression getRight() {
    return _right;
  }
}

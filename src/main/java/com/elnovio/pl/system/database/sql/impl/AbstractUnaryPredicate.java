/*
 * Base for predicates with one operand. The operand is fixed at construction and exposed through
 * getValueExpression, and subclasses such as ExistsPredicateImpl cast it to a narrower type.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.UnaryPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

/*
 * An abstract UnaryPredicate.
 */
public abstract class AbstractUnaryPredicate extends AbstractSelectQueryItem implements UnaryPredicate {
  private ValueExpression _left;
  
  public AbstractUnaryPredicate(ValueExpression valueExpression) {
    _left = valueExpression;
  }
  
  public ValueExpression getValueExpression() {
    return _left;
  }
}

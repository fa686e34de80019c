/*
 * Base for builders whose predicate targets one column; getLeft yields that column's value
 * expression as the condition's left operand.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.pl.system.database.impl.predicate.AbstractColumnPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

public abstract class AbstractColumnPredicateBuilder extends PredicateSQLBuilder {

  public ValueExpression getLeft(AbstractColumnPredicate predicate) {
    return predicate.getColumn().getValueExpression();
  }
}

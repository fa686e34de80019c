/*
 * An AND predicate that renders its collected expressions joined by AND and dispatches to the
 * visitor's overload for this class.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.CompoundPredicate;

/*
 * An AND predicate.
 */
public class AND extends AbstractCompoundPredicate implements CompoundPredicate {
  
  public AND() {
    super();
  }
  
  public AND(boolean autogenereted) {
    super(autogenereted);
  }
  
  @Override
  public String toString () {
    // With expressions a and b this yields "a AND b" without adding parentheses, and an empty list
    // yields an empty string.
    return Joiner.on(" AND ").join(getExpressions()); 
  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}

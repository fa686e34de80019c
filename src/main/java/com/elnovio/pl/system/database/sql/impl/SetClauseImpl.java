/*
 * Pairs a target column with a source expression for one assignment of an update by select. Both
 * are final, and accept passes the pair to a visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.SetClause;
import com.elnovio.pl.system.database.sql.ValueExpression;

/**
 * The "column = expression" part of an update by select
 */
public class SetClauseImpl extends AbstractSelectQueryItem implements SetClause {

  private final ColumnReference _target;
  private final ValueExpression _source;

  public SetClauseImpl(
      final ColumnReference target,
      final ValueExpression source) {
    _target = target;
    _source = source;
  }

  @Override
  public ColumnReference getTarget() {
    return _target;
  }

  @Override
  public ValueExpression getSource() {
    return _source;
  }

  /**
   * Example: target t.c and source 5 give "t.c = 5". String concatenation prints "null" for a null
   * side instead of failing.
   */
  @Override
  public String toString() {
    return _target + " = " + _source;
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}

/*
 * A SELECT-list entry that pairs a value expression with an optional alias; the alias also serves
 * as its column reference.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.DerivedColumn;
import com.elnovio.pl.system.database.sql.ValueExpression;

/*
 * Represents a ValueExpression which is stated in the SELECT-clause with an optional alias.
 */
public class DerivedColumnImpl extends AbstractFieldExpression implements DerivedColumn {

  ValueExpression _columnExpression;
  String _alias;

  public DerivedColumnImpl(ValueExpression columnExpression) {
    _columnExpression = columnExpression;
  }

  public DerivedColumnImpl(ValueExpression columnExpression, String alias) {
    this(columnExpression);    
    _alias = alias;
  }

  public ValueExpression getColumnExpression() {
    return _columnExpression;
  }

  public String getAlias() {
    return _alias;
  }

  public void setAlias(String alias) {
    _alias = alias;
  }

  /**
   * Returns null when no alias was given, so a reference to an unaliased column yields null.
   */
  public String getColumnReference() {
    return getAlias();
  }

  @Override
  public String toString() {
    // Overrides the inherited alias-only form. Expression e with alias total prints "e total", and
    // without an alias it prints just "e".
    return getColumnExpression().toString() + (getAlias() != null ? " " + getAlias() : "");
  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}

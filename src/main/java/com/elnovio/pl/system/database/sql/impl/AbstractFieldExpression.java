/*
 * Base for field expressions that holds an optional collation name and prints each expression as
 * whatever its subclass returns from getColumnReference.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.FieldExpression;

/*
 * A partial implementation of FieldExpression
 */
public abstract class AbstractFieldExpression extends AbstractSelectQueryItem implements FieldExpression {
  /**
   * Null until setCollationName is called, and toString never includes it.
   */
  private String _collationName;

  public void setCollationName(final String collationName) {
    _collationName = collationName;
  }

  public String getCollationName() {
    return _collationName;
  }

  @Override
  public String toString() {
    return getColumnReference();
  }
}

/*
 * A column reference made only from an alias. getColumnReference, and therefore the inherited
 * toString, returns the alias exactly as given.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.ColumnReference;

/*
 * A reference to a column using the alias.
 */
public class ColumnReferenceByAlias extends AbstractFieldExpression implements ColumnReference {
  private String _alias;

   public ColumnReferenceByAlias(String alias) {
    _alias = alias;
  }

  public String getColumnReference() {
    return _alias;
  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}

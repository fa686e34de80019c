/*
 * Stands for the star item of a select list. It holds no state and always renders as "*".
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.SelectAll;

/**
 * The "SELECT *" item in a SELECT expression
 */
public class SelectAllImpl extends AbstractSelectQueryItem
    implements SelectAll {

  public String toString() {
    return "*";
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}

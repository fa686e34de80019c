/*
 * Wraps a select query as a delete statement and dispatches to the visitor's overload for this
 * class.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.DeleteFromSelectQuery;
import com.elnovio.pl.system.database.sql.SelectQuery;

/*
 * A DeleteQuery where the SelectQuery is provided.
 */
public class DeleteFromSelectQueryImpl extends AbstractSelectQueryItem implements DeleteFromSelectQuery {
  private final SelectQuery _selectQuery;
  
  public DeleteFromSelectQueryImpl(SelectQuery selectQuery) {
    _selectQuery = selectQuery;
  }
  
  public SelectQuery getSelectQuery() {
    return _selectQuery;
  }
  
  @Override
  public String toString() {
    // Produces a readable form only: for select query Q it prints "DELETE * FROM " followed by Q's
    // own toString.
    return "DELETE * FROM "+_selectQuery;
  }
  
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}

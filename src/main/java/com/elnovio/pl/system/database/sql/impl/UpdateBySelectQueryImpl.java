package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.SetClause;
import com.elnovio.pl.system.database.sql.UpdateBySelectQuery;

import java.util.List;

/**
 * A UPDATE ... FROM SELECT query
 */
public class UpdateBySelectQueryImpl extends AbstractSelectQueryItem implements UpdateBySelectQuery {

  private final String _tableName;
  private final SelectQuery _selectQuery;
  private final List<SetClause> _setClauses;

  /**
   * Creates an UPDATE/FROM/SELECT statement
   * @param tableName the base table name
   * @param setClauses the set clauses for UPDATE/SET
   * @param selectQuery the select query for the FROM/SELECT
   */
  public UpdateBySelectQueryImpl(
      final String tableName,
      final List<SetClause> setClauses,
      final SelectQuery selectQuery) {
    // The fields are final, but the set clause list is kept, not copied, so its contents can still
    // change.
    _tableName = tableName;
    _selectQuery = selectQuery;
    _setClauses = setClauses;
  }

  @Override
  public String getTableName() {
    return _tableName;
  }

  @Override
  public SelectQuery getSelectQuery() {
    return _selectQuery;
  }

  @Override
  public List<SetClause> getSetClauses() {
    return _setClauses;
  }

  @Override
  public String toString() {
    return "UPDATE " + getTableName() + " SET " + Joiner.on(", ").join(_setClauses) + " FROM " + _selectQuery;
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}

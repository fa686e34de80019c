/*
 * Wraps a root condition node and writes " WHERE " plus that node only when it holds conditions,
 * so an empty root adds nothing to the SQL.
 */
package com.elnovio.pl.system.database.query;

import java.util.List;

public class WhereClause<T extends BaseSubExpression> implements QueryCompareExpression {

  private T _where;

  public WhereClause(T where) {
    _where = where;
  }

  public T where() {
    return _where;
  }
  
  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    if (!_where.isEmpty()) {
      buffer.append(" WHERE ");
      where().appendSqlTo(buffer, adtValuePairs);
    }
    return buffer;
  }

}

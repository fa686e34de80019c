package com.elnovio.pl.system.database.query;

import java.util.List;

class QueryExists implements QueryCompareExpression {
  private final QueryBuilder _subQuery;

  /**
   * Mutates the given subquery: EXISTS needs a select list, and QuerySelect.appendSqlTo throws
   * when it is empty, so the constant "1" column is added.
   */
  public QueryExists(QueryBuilder subQuery) {
    _subQuery = subQuery;
    // It may not be easy to ask the query for the columns, so always make sure that there is one.
    if (_subQuery.select().getColumns().isEmpty()) {
      // For exists we need to select a column.
      _subQuery.select().addColumn(QuerySelect.VIRTUAL_COLUMN_FOR_EXISTS);
    }
  }

  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    buffer.append(" EXISTS (");
    _subQuery.appendSqlTo(buffer, adtValuePairs);
    buffer.append(")");
    return buffer;
  }
}

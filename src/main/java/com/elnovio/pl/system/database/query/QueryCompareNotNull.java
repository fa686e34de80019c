/*
 * Renders "column is not null" from the column's reference name without writing any values.
 * getColumn returns the column the condition was built with.
 */
package com.elnovio.pl.system.database.query;

import java.util.List;

class QueryCompareNotNull implements QueryCompareExpression {
  private final QueryTableColumn _queryColumn;

  public QueryCompareNotNull(QueryTableColumn queryColumn) {
    _queryColumn = queryColumn;
  }

  public QueryTableColumn getColumn() {
    return _queryColumn;
  }

  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    return buffer.append(_queryColumn.getReferenceName()).append(" is not null");
  }
}

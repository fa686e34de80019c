/*
 * Renders "column is null" from the column's reference name. The pair list is ignored because no
 * value is written, and getColumn returns the column the condition was built with.
 */
package com.elnovio.pl.system.database.query;

import java.util.List;

class QueryCompareIsNull implements QueryCompareExpression {
  private final QueryTableColumn _column;

  public QueryCompareIsNull(QueryTableColumn column) {
    _column = column;
  }

  public QueryTableColumn getColumn() {
    return _column;
  }

  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    return buffer.append(_column.getReferenceName()).append(" is null");
  }
}

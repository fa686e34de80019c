/*
 * Renders "column1 <> column2", comparing two columns by their reference names. No value is
 * written, so the pair list is unused.
 */
package com.elnovio.pl.system.database.query;

import java.util.List;

class QueryNotEqual implements QueryCompareExpression {
  private QueryTableColumn _column1;
  private QueryTableColumn _column2;

  public QueryNotEqual(QueryTableColumn column1, QueryTableColumn column2) {
    _column1 = column1;
    _column2 = column2;
  }

  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    buffer.append(_column1.getReferenceName()).append(" <> ").append(_column2.getReferenceName());
    return buffer;
  }
}

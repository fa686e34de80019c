/*
 * Renders "column NOT IN (subquery)". The subquery writes its SQL into the same buffer and pair
 * list before the closing parenthesis is added.
 */
package com.elnovio.pl.system.database.query;

import java.util.List;

class QueryCompareNotIn implements QueryCompareExpression {
  private final QueryTableColumn _column;
  private final QueryBuilder _subQuery;

  public QueryCompareNotIn(QueryTableColumn queryColumn, QueryBuilder subQuery) {
    _column = queryColumn;
    _subQuery = subQuery;
  }

  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    buffer.append(_column.getReferenceName()).append(" NOT IN (");
    // There is no value-list branch here, so a subquery is required.
    _subQuery.appendSqlTo(buffer, adtValuePairs);
    buffer.append(")");
    return buffer;
  }
}

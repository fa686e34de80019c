/*
 * Renders a "column <> value" condition. The column reference and " <> " are written directly, and
 * the constant, column and pair list go to AbstractSqlBuilder.maybeUseBindVariable for the
 * right-hand side.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.util.ArgCheck;

import java.util.List;

class QueryCompareNotEquals implements QueryCompareExpression {
  private final QueryTableColumn _column;
  private final Object _constant;

  public QueryCompareNotEquals(QueryTableColumn column, Object constant) {
    // The constant may be null; only the column is required.
    ArgCheck.nonNull(column, "column");
    _column = column;
    _constant = constant;
  }


  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    buffer.append(_column.getReferenceName()).append(" <> ");
    AbstractSqlBuilder.maybeUseBindVariable(buffer, adtValuePairs, _column, _constant);
    return buffer;
  }
}

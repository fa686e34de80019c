/*
 * Renders "column = value" with the value string appended as raw SQL text. It is not passed to
 * bind-variable handling, so the caller must supply text that is already valid SQL; both arguments
 * must be non-null.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.util.ArgCheck;

import java.util.List;

class QueryCompareValue implements QueryCompareExpression {
  private final QueryTableColumn _column;
  private final String _value;

  public QueryCompareValue(QueryTableColumn column, String value) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(value, "value");
    _column = column;
    _value = value;
  }

  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    buffer.append(_column.getReferenceName()).append(" = ").append(_value);
    return buffer;
  }
}

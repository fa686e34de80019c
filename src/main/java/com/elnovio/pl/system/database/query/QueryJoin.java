/*
 * Represents a join condition between two query columns, rendered as "primary = foreign" using
 * both columns' reference names. Nothing is bound, and the getters let builders reach the foreign
 * column, the primary column and its table.
 */
package com.elnovio.pl.system.database.query;

import java.util.List;

/**
 * Represents a join field relationship column=column
 */
public class QueryJoin implements QueryCompareExpression {
  private QueryTableColumn _primaryColumn; // typically the ID column
  private QueryTableColumn _foreignColumn;

  public QueryJoin(QueryTableColumn primaryColumn, QueryTableColumn foreignColumn) {
    _primaryColumn = primaryColumn;
    _foreignColumn = foreignColumn;
  }

  public QueryTableColumn getForeignColumn() {
    return _foreignColumn;
  }

  public QueryTable getPrimaryTable() {
     // Delegates to the primary column's owning QueryTable.
     return _primaryColumn.getTable();
  }

  public QueryTableColumn getPrimaryColumn() {
     return _primaryColumn;
  }

  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    return buffer.append(_primaryColumn.getReferenceName()).append(" = ").append(_foreignColumn.getReferenceName());
  }
}

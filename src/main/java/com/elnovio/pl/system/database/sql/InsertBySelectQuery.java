package com.elnovio.pl.system.database.sql;

import java.util.List;

/**
 * The InsertBySelectQuery is for composing SQL INSERT statement by select sub-query.
 * For example:
 *
 * INSERT INTO targetTable ( col1, col2, ... )
 * SELECT col1, col2, ...
 * FROM fromTable
 * ...
 */
public interface InsertBySelectQuery extends SelectQueryItem
{
  public String getTableName();

  /**
   * Under INSERT semantics, these target columns must match the select list in count and order.
   */
  public List<ColumnReference> getColumnNames();
  public SelectQuery getSelectQuery();
  public boolean isMayAddInsertHint();
}

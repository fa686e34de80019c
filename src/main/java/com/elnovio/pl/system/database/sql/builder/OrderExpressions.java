/*
 * Static factories for ORDER BY items. A sort column names either a select alias or a table and
 * column, and createOrderExpression pairs it with a direction.
 */
package com.elnovio.pl.system.database.sql.builder;

import com.elnovio.pl.system.database.sql.OrderExpression;
import com.elnovio.pl.system.database.sql.SortColumn;
import com.elnovio.pl.system.database.sql.SortDirection;
import com.elnovio.pl.system.database.sql.impl.OrderExpressionImpl;
import com.elnovio.pl.system.database.sql.impl.SortColumnByAlias;
import com.elnovio.pl.system.database.sql.impl.SortColumnByName;

/**
 * Builds the items of an ORDER BY clause.
 */
public final class OrderExpressions {

  /**
   * No instances; the class holds only static factories.
   */
  private OrderExpressions() {
  }

  public static OrderExpression createOrderExpression(SortColumn sortColumn, SortDirection sortDirection) {
    return new OrderExpressionImpl(sortColumn, sortDirection);
  }

  /**
   * Sorts by an alias given in the select list instead of by a table column.
   */
  public static SortColumn createSortColumnByAlias(String alias) {
    return new SortColumnByAlias(alias);
  }

  /**
   * Sorts by a column, qualified by a table name.
   */
  public static SortColumn createSortColumnByName(String tableName, String columnName) {
    return new SortColumnByName(tableName, columnName);
  }
}

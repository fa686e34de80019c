package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.SelectColumn;
import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.List;
import java.util.Map;

/**
 * Building happens in two steps. generate fills in the clauses from the query's columns, and only
 * then do the getters and getSQL have content. getSQL keeps bind values in the same order as their
 * placeholders in the joined SQL text.
 */
public interface GeneratedSQLData {

  /**
   * Generate the SQL clauses for the query
   *
   * @param distinct true if the select should be DISTINCT
   * @param columns in use by the query
   * @param allColumns a map of all query columns
   * @param queryFromClause the from clause
   * @param queryWhereClause the main where clause
   * @param queryHavingClause the having clause
   * @param orderbyColumns order by columns
   * @param orderbyColumnsMap select columns for the order by columns
   * @param aggregated true if group by should be included
   * @param havingColumns columns used by the having clause
   */
  void generate(
    boolean distinct,
    List<QueryColumnBeanPath> columns,
    Map<QueryColumnBeanPath, SelectColumn> allColumns,
    SQLDataHolder queryFromClause,
    SQLDataHolder queryWhereClause,
    SQLDataHolder queryHavingClause,
    List<OrderByColumn> orderbyColumns,
    Map<QueryColumnBeanPath, SelectColumn> orderbyColumnsMap,
    boolean aggregated,
    List<DBColumnData> havingColumns
  );

  /**
   * Sets the wrapped values
   * @param values the wrapped values
   */
  void setWrappedValues(List<ADTValuePair> values);

  /**
   * Returns the SQL select list
   */
  String getSelectList();

  /**
   * Returns the SQL from clause
   */
  SQLDataHolder getFromClause();

  /**
   * Returns the SQL having clause
   */
  SQLDataHolder getHavingClause();

  /**
   * Returns the SQL where clause
   */
  SQLDataHolder getWhereClause();

  /**
   * Returns the SQL group by clause
   */
  String getGroupByClause();

  /**
   * Returns the SQL order by clause
   */
  String getOrderByClause();

  /**
   * Builds and returns the final SQL
   * @param addOrderBy If false, the order by clause will not be appended to the final SQL
   * @return the final SQL
   */
  SQLDataHolder getSQL(boolean addOrderBy);
}

package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;

import java.util.List;

/**
 * Executes a query.
 */
public interface QueryExecuter {

    /**
     * Executes a query with the specified list of select columns, order by columns,
     * start row, and max rows.
     *
     * @param query               The query to execute.
     * @param selectColumns       The list of select columns to return for each row of result set.
     * @param orderByColumns      The order by columns.
     * @param startRow            The first row to return.
     * @param maxRows             The maximum number of rows to return, starting from the start row.
     * @return                    The list of rows matching the query.
     */
    List executeQuery(Query query, QueryColumnBeanPath[] selectColumns, OrderByColumn[] orderByColumns, int startRow, int maxRows);

    /**
     * Returns the number of rows that executing the query will return.
     *
     * @param query               The query to execute.
     * @param selectColumns       The select columns of the query, if any.
     * @return                    The number of rows the query will return.
     */
    int getNumRows(Query query, List<QueryColumnBeanPath> selectColumns);
    
    /**
     * Returns the number of rows that executing the query will return, but not
     * greater than the limit specified.
     *
     * @param query               The query to execute.
     * @param selectColumns       The select columns of the query, if any.
     * @param maxNum              The maximum row to count.
     * @return                    The number of rows the query will return.
     */
    int getNumRowsLimitedBy(Query query, List<QueryColumnBeanPath> selectColumns, int maxNum);
    
}

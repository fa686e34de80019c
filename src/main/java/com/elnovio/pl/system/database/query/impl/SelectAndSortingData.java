/*
 * Holds the parts of a select other than its predicates: the table object, the DISTINCT flag, the
 * select and order-by columns, the paging start row and chunk size, and whether any column uses an
 * aggregate function. The static factories set the select columns, then clear the table object's
 * join conditions, then set the order-by columns. Both setters also register column paths on the
 * table object's select/order-by store, so building this object changes that table object.
 */
package com.elnovio.pl.system.database.query.impl;

import com.google.common.base.Preconditions;
import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.TableObjectImpl;

import java.util.List;

public class SelectAndSortingData {
  private TableObject _tableObject;
  private boolean _isSelectDistinct;
  private List<QueryColumnBeanPath>  _selectColumns;  // columns to select for the query
  private boolean _shouldAddOrderBy;
  private List<OrderByColumn> _orderByColumns;
  private int _startRow;
  private int _chunkSize;

  // if true, this is a select statement of the form,
  // select <aggr func> from table;  In this case, the groupbys are not allowed, and only one row is returned
  private boolean _isAggregateSearch = false;

  /**
   * Private, so every instance is created through the factories, which also set the columns. A
   * null table object fails with an IllegalArgumentException.
   */
  private SelectAndSortingData(TableObject tableObject, boolean selectDistinct, int startRow, int chunkSize) {
    Preconditions.checkArgument(tableObject != null, "tableObject cannot be null");
    _tableObject = tableObject;
    _isSelectDistinct = selectDistinct;
    _startRow = startRow;
    _chunkSize = chunkSize;
  }

  public TableObject getTableObject() {
    return _tableObject;
  }

  public boolean isSelectDistinct() {
    return _isSelectDistinct;
  }

  public List<QueryColumnBeanPath> getSelectColumns() {
    return _selectColumns;
  }

  public List<OrderByColumn> getOrderByColumns() {
    return _orderByColumns;
  }

  public boolean isAggregateSearch() {
    return _isAggregateSearch;
  }

  public int getStartRow() {
    return _startRow;
  }

  public int getChunkSize() {
    return _chunkSize;
  }

  /**
   * Marks the search as aggregate if any column's SQL function is an AggregateFunction. These
   * setters only ever set the flag to true and never clear it. A null list throws a
   * NullPointerException in the loop.
   */
  protected void setSelectColumns(List<QueryColumnBeanPath> selectColumns) {
    _selectColumns = selectColumns;

    for (QueryColumnBeanPath beanPathMetadata : selectColumns) {
      if (beanPathMetadata.getSqlFunction() != null &&
            beanPathMetadata.getSqlFunction() instanceof AggregateFunction) {
          setAggregateSearch(true);
      }

      // only columns flagged for the select statement are added to the select list
      if (beanPathMetadata.includeInSelectStatement()) {
        ((TableObjectImpl) getTableObject()).getSelectOrderBy().addSelectPath(beanPathMetadata);
      }
    }
  }

  /**
   * Runs the same aggregate check on each column's sort path, so an aggregate that appears only in
   * the order-by still marks the search as aggregate.
   */
  protected void setOrderByColumns(List<OrderByColumn> columns) {
    _orderByColumns = columns;

    for (OrderByColumn obColumn : columns) {
      QueryColumnBeanPath beanPathMetadata = obColumn.getSortColumn();
      if (beanPathMetadata.getSqlFunction() != null &&
            beanPathMetadata.getSqlFunction() instanceof AggregateFunction) {
          setAggregateSearch(true);
      }

      // only columns flagged for the select statement are added as order by paths
      if (beanPathMetadata.includeInSelectStatement()) {
        ((TableObjectImpl) getTableObject()).getSelectOrderBy().addOrderByPath(obColumn, beanPathMetadata);
      }
    }
  }

  protected void setAggregateSearch(boolean isAggregateSearch) {
    _isAggregateSearch = isAggregateSearch;
  }

  public static SelectAndSortingData createSelectAndSortingData(TableObjectImpl tableObject, boolean addDistinct, List<QueryColumnBeanPath> selectColumns, List<OrderByColumn> obColumns) {
    return createSelectAndSortingData(tableObject, addDistinct, selectColumns, obColumns, 0, -1);
  }

  public static SelectAndSortingData createSelectAndSortingData(TableObjectImpl tableObject, boolean addDistinct, List<QueryColumnBeanPath> selectColumns, List<OrderByColumn> obColumns, int startRow, int chunkSize) {

    SelectAndSortingData data = new SelectAndSortingData(tableObject, addDistinct, startRow, chunkSize);
    data.setSelectColumns(selectColumns);
    // clear the join conditions accumulated on the table object
    tableObject.clearTypeListAllJoinConditions();
    // Order-by columns are set only after the table object's join conditions are cleared, while
    // select columns are set before the clear.
    data.setOrderByColumns(obColumns);
    return data;
  }
}

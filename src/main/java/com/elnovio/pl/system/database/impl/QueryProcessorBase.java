package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.IQuerySelectColumn;
import gw.api.database.MultipleMatchesException;
import gw.pl.persistence.core.Bean;

import java.util.Iterator;
import java.util.List;

/**
 * The parts of a bean query result that follow from the others: ordering by select columns or by
 * a list of order-by columns, and the first, only or no row, all read through iterator().
 */
public abstract class QueryProcessorBase<T extends Bean> implements IQueryBeanResult<T>, IQueryResultInternal<T, T> {

  private int _pageSize;

  public void setPageSize(int iRows) {
    _pageSize = iRows;
  }

  protected int getPageSize() {
    return _pageSize;
  }

  public IQueryResult<T, T> orderBy(IQuerySelectColumn column) {
    return orderBy(column.getQueryColumnBeanPath());
  }

  public IQueryResult<T, T> orderByDescending(IQuerySelectColumn column) {
    return orderByDescending(column.getQueryColumnBeanPath());
  }

  public IQueryResult<T, T> thenBy(IQuerySelectColumn column) {
    return thenBy(column.getQueryColumnBeanPath());
  }

  public IQueryResult<T, T> thenByDescending(IQuerySelectColumn column) {
    return thenByDescending(column.getQueryColumnBeanPath());
  }

  /**
   * The first column replaces any ordering, the others follow it in list order.
   */
  public IQueryResult<T, T> orderBy(List<OrderByColumn> sortColumns) {
    IQueryResult<T, T> result = this;
    boolean first = true;
    for (OrderByColumn sortColumn : sortColumns) {
      QueryColumnBeanPath path = sortColumn.getSortColumn();
      boolean ascending = sortColumn.getDirection() == OrderByColumn.ASCENDING;
      if (first) {
        result = ascending ? result.orderBy(path) : result.orderByDescending(path);
        first = false;
      } else {
        result = ascending ? result.thenBy(path) : result.thenByDescending(path);
      }
    }
    return result;
  }

  public boolean isEmpty() {
    return !iterator().hasNext();
  }

  /**
   * Null when there are no rows.
   */
  public T getFirstResult() {
    Iterator<T> iterator = iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }

  /**
   * Null when there are no rows; more than one row throws.
   */
  public T getAtMostOneRow() throws MultipleMatchesException {
    Iterator<T> iterator = iterator();
    if (!iterator.hasNext()) {
      return null;
    }
    T row = iterator.next();
    if (iterator.hasNext()) {
      throw new MultipleMatchesException("The query returned more than one row");
    }
    return row;
  }
}

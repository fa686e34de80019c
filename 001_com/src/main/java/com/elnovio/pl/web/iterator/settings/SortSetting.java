/*
 * Bundles a list view's sort values, sort direction and a column source; order-by columns are
 * produced by passing the current direction and a query result to that source.
 */
package com.elnovio.pl.web.iterator.settings;

import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.types.WidgetSortDirection;

import gw.api.database.IQueryResult;

import java.util.List;

/**
 * Holds data pertaining to sort options in a List View.
 */
public class SortSetting {
  private List<? extends BaseMethodCall> _sortValues;
  private WidgetSortDirection _sortDirection;
  private OrderByColumnSource _orderByColumnSource;

  public SortSetting( List<? extends BaseMethodCall> sortValues,
                      WidgetSortDirection sortDirection,
                      OrderByColumnSource orderByColumnSource ) {
    _sortValues = sortValues;
    _sortDirection = sortDirection;
    _orderByColumnSource =orderByColumnSource;
  }

  public List<? extends BaseMethodCall> getSortValues() {
    return _sortValues;
  }

  public WidgetSortDirection getSortDirection() {
    return _sortDirection;
  }

  public void setSortDirection( WidgetSortDirection sortDirection ) {
    _sortDirection = sortDirection;
  }

  /**
   * Delegates to the column source with whatever direction is current at call time, so an earlier
   * setSortDirection call changes the columns returned.
   */
  public OrderByColumn[] getOrderByColumns(IQueryResult _processor) {
    return _orderByColumnSource.getOrderByColumns( _sortDirection, _processor );
  }

  /**
   * Builds a new setting instead of changing this one; the sort value list and column source are
   * shared by reference, and only the direction is reversed.
   */
  public SortSetting reverseDirection() {
    return new SortSetting( _sortValues, _sortDirection.reverse(), _orderByColumnSource );
  }
}

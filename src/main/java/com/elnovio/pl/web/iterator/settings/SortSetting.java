/*
 * Holds one sort entry: its sort value handles, a mutable direction, an optional id and the source
 * that turns them into order-by columns. Columns are produced on demand by handing the current
 * direction and query result to that source. Sort values are matched through the text-based
 * equality in IteratorWidgetSettings.
 */
package com.elnovio.pl.web.iterator.settings;

import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetSortDirection;

import gw.api.database.IQueryResult;

import java.util.List;

/**
 * One sort setting that can be created from a list of sort value expression strings, sort direction, and
 * OrderByColumnsSource utilized to generate the resulting OrderByColumns
 *
 */
public class SortSetting
{
  private final List<? extends IMethodHandle> _sortValues;
  private WidgetSortDirection _sortDirection;
  private final OrderByColumnSource _orderByColumnSource;
  private final String _id;

  public SortSetting( List<? extends IMethodHandle> sortValues, WidgetSortDirection sortDirection, OrderByColumnSource orderByColumnSource, String id )
  {
    _sortValues = sortValues;
    _sortDirection = sortDirection;
    _orderByColumnSource = orderByColumnSource;
    _id = id;
  }

  /**
   * This is a shallow copy: the sort value list and the column source are shared, and only the
   * direction can diverge afterwards, through setSortDirection.
   */
  public SortSetting( SortSetting src )
  {
    _sortValues = src._sortValues;
    _sortDirection = src._sortDirection;
    _orderByColumnSource = src._orderByColumnSource;
    _id = src._id;
  }

  public List<? extends IMethodHandle> getSortValues()
  {
    return _sortValues;
  }

  public WidgetSortDirection getSortDirection()
  {
    return _sortDirection;
  }

  public void setSortDirection( WidgetSortDirection sortDirection )
  {
    _sortDirection = sortDirection;
  }

  public OrderByColumn[] getOrderByColumns( IQueryResult _processor )
  {
    // The direction is read at call time, so a later setSortDirection changes the columns returned
    // by later calls.
    return _orderByColumnSource.getOrderByColumns( _sortDirection, _processor );
  }

  public boolean matchesSortValues( List<? extends IMethodHandle> sortValues )
  {
    return IteratorWidgetSettings.sortValuesEqual ( sortValues, _sortValues );
  }

  public String getId()
  {
    return _id;
  }

  @Override
  public String toString()
  {
    // A null column source makes this call throw.
    return "id: [" + _id + "], sortDir: [" + _sortDirection + "], orderByColSrc: " + _orderByColumnSource.toString();
  }

}

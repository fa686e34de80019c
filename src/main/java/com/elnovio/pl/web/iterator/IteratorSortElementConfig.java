/*
 * Configuration of one iterator sort element: a sort direction, a numeric sort order, and a method
 * handle giving the value to sort by, read through plain getters.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetSortDirection;

public class IteratorSortElementConfig extends PCFElementConfig
{
  private WidgetSortDirection _sortDirection;
  private int _sortOrder;
  private IMethodHandle _sortBy;

  public WidgetSortDirection getSortDirection()
  {
    return _sortDirection;
  }

  public int getSortOrder()
  {
    return _sortOrder;
  }

  public IMethodHandle getSortByMethod()
  {
    return _sortBy;
  }
}

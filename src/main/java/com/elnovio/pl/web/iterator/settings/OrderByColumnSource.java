package com.elnovio.pl.web.iterator.settings;

import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.web.config.types.WidgetSortDirection;

import gw.api.database.IQueryResult;

/**
 * Supplies the columns a sort setting orders a query result by, in the given direction.
 */
public interface OrderByColumnSource
{
  OrderByColumn[] getOrderByColumns( WidgetSortDirection direction, IQueryResult processor );
}

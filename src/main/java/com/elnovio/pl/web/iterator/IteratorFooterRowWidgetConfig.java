package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.listview.RowWidgetConfig;

/**
 * RowWidgetConfig sub-type for the children of a footer row.
 */
public class IteratorFooterRowWidgetConfig extends RowWidgetConfig
{
}

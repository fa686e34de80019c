/*
 * Config for empty footer cell value widgets, adding nothing to ValueWidgetConfig.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.value.ValueWidgetConfig;

public class EmptyFooterCellValueWidgetConfig extends ValueWidgetConfig
{
}

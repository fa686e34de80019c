/*
 * Config for empty header cell value widgets, adding nothing to ValueWidgetConfig.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.value.ValueWidgetConfig;

public class EmptyHeaderCellValueWidgetConfig extends ValueWidgetConfig
{
}

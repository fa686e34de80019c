/*
 * Config for footer cell text value widgets, adding nothing to TextValueWidgetConfig.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.value.TextValueWidgetConfig;

public class FooterCellValueWidgetConfig extends TextValueWidgetConfig
{
}

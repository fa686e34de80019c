/*
 * Cell config that adds no settings to the base cell config.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.listview.cell.CellWidgetConfig;

public class ListDetailSelectButtonCellWidgetConfig extends CellWidgetConfig
{
}

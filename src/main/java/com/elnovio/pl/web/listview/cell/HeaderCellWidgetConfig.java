/*
 * Config type for list header cells, adding nothing to CellWidgetConfig.
 */
package com.elnovio.pl.web.listview.cell;

public class HeaderCellWidgetConfig
  extends CellWidgetConfig
{
}

/*
 * Config for footer cells, adding nothing to the general cell config.
 */
package com.elnovio.pl.web.listview.cell;

public class FooterCellWidgetConfig
    extends CellWidgetConfig
{
}

/*
 * Cell widget for list-view footers, built from a footer cell config.
 */
package com.elnovio.pl.web.listview.cell;

public class FooterCellWidget<T extends FooterCellWidgetConfig>
    extends CellWidget<T>
{
  public FooterCellWidget( T config )
  {
    super( config );
  }

}

/*
 * Valueless value widget for an empty footer cell, built from its footer config.
 */
package com.elnovio.pl.web.listview.cell;

public class EmptyFooterCellValueWidget<T extends EmptyFooterCellValueWidgetConfig>
    extends ValueWidgetWithoutValue<T>
{
  public EmptyFooterCellValueWidget( T config )
  {
    super( config );
  }
}

/*
 * Valueless value widget for an empty list cell, built from any value-widget config.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.value.ValueWidgetConfig;

public class EmptyCellValueWidget<T extends ValueWidgetConfig>
    extends ValueWidgetWithoutValue<T>
{
  public EmptyCellValueWidget( T config )
  {
    super( config );
  }
}

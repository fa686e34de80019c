/*
 * A section widget for a row set, built from a RowSetWidgetConfig.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.SectionWidget;

public class RowSetWidget<T extends RowSetWidgetConfig> extends SectionWidget<T>
{
  public RowSetWidget( T config )
  {
    super( config );
  }
}

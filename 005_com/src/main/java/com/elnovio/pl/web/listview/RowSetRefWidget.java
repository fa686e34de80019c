/*
 * A panel reference widget whose getReferenceType reports RowSetWidget as the kind of element it
 * refers to.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.panel.PanelRefWidget;

public class RowSetRefWidget<T extends RowSetRefWidgetConfig> extends PanelRefWidget<T>
{
  public RowSetRefWidget( T config )
  {
    super( config );
  }
  protected Class getReferenceType()
  {
    return RowSetWidget.class;
  }
}

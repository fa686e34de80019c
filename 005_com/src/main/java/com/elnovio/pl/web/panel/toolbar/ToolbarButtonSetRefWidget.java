/*
 * Panel reference widget that reports ToolbarButtonSetWidget as the type of the widget it
 * references.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.panel.PanelRefWidget;

public class ToolbarButtonSetRefWidget<T extends ToolbarButtonSetRefWidgetConfig> extends PanelRefWidget<T>
{
  public ToolbarButtonSetRefWidget( T config )
  {
    super( config );
  }

  @Override
  protected Class getReferenceType()
  {
    return ToolbarButtonSetWidget.class;
  }

}

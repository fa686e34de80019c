package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;

/**
 * Widget placed between sections to act as a divider.
 */
public class PanelDividerWidget<T extends WidgetConfig> extends Widget<T>
{
  /**
   * Adds no behaviour beyond the base widget.
   */
  public PanelDividerWidget( T config )
  {
    super( config );
  }
}

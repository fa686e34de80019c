/*
 * Section widget for a panel column, adding nothing beyond its SectionWidget base.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.SectionWidget;

public class PanelColumnWidget<T extends PanelColumnWidgetConfig> extends SectionWidget<T>
{
  public PanelColumnWidget( T config )
  {
    super( config );
  }
}

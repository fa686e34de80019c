/*
 * Runtime widget for a panel set; it adds nothing beyond its section base except marking itself a
 * panel container.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.SectionWidget;

public class PanelSetWidget<T extends PanelSetWidgetConfig>
    extends SectionWidget<T>
    implements PanelContainer
{


  public PanelSetWidget(final T config)
  {
    super(config);
  }

}

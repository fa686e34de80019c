/*
 * Runtime widget for a panel row; it exposes its config's column divider flag, which the row
 * renderer turns into a CSS class.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.SectionWidget;

public class PanelRowWidget<T extends PanelRowWidgetConfig>
    extends SectionWidget<T>
{

  public PanelRowWidget(final T config)
  {
    super(config);
  }

  public boolean hasColumnDivider()
  {
    return getConfig().hasColumnDivider();
  }

}

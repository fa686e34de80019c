/*
 * Base renderer for panels that supplies the CSS class for a panel border.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.render.WidgetRenderer;

public class PanelRenderer extends WidgetRenderer
{

  protected String getPanelBorderStyle(Panel panel)
  {
    return panel.hasBorder() ? "panelborder" : "";
  }

}

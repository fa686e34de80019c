/*
 * Runtime spacer widget built directly from a spacer config.
 */
package com.elnovio.pl.web.layout;

import com.elnovio.pl.web.widget.Widget;

public class SpacerWidget<T extends SpacerWidgetConfig> extends Widget<T>
{
  public SpacerWidget(T config) {
    super(config);
  }
}

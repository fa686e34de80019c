/*
 * Section widget for a tile input set, adding nothing to SectionWidget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.SectionWidget;

public class TileInputSetWidget<T extends TileInputSetWidgetConfig> extends SectionWidget<T>
{

  public TileInputSetWidget(T config)
  {
    super(config);
  }
}

/*
 * Widget that refers to a tile by reference and reports TileWidget as its reference type to
 * AbstractRefWidget.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.panel.AbstractRefWidget;

public class TileRefWidget<T extends TileRefWidgetConfig> extends AbstractRefWidget<T> {
  public TileRefWidget(T config) {
    super(config);
  }

  @Override
  protected Class getReferenceType() {
    // Raw Class type, fixed to TileWidget whatever the config says.
    return TileWidget.class;
  }
}

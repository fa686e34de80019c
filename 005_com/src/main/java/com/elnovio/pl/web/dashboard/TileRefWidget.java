/*
 * A panel reference widget that reports TileWidget as the type of element it references.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.panel.PanelRefWidget;

public class TileRefWidget<T extends TileRefWidgetConfig> extends PanelRefWidget<T> {

  public TileRefWidget(T config) {
    super(config);
  }

  @Override
  protected Class getReferenceType() {
    return TileWidget.class;
  }
}

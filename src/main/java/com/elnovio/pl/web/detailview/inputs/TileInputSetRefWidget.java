/*
 * Widget that references a TileInputSetWidget, with all reference handling inherited.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.panel.AbstractRefWidget;

public class TileInputSetRefWidget<T extends TileInputSetRefWidgetConfig> extends AbstractRefWidget<T>{
  public TileInputSetRefWidget(T config) {
    super(config);
  }

  @Override
  protected Class getReferenceType() {
    return TileInputSetWidget.class;
  }
}

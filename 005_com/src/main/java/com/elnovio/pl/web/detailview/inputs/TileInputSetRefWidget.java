/*
 * Panel reference widget whose referenced type is TileInputSetWidget; everything else is inherited
 * from PanelRefWidget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.panel.PanelRefWidget;

public class TileInputSetRefWidget<T extends TileInputSetRefWidgetConfig> extends PanelRefWidget<T>
{

  public TileInputSetRefWidget(T config)
  {
    super(config);
  }

  @Override
  protected Class getReferenceType()
  {
    return TileInputSetWidget.class;
  }
}

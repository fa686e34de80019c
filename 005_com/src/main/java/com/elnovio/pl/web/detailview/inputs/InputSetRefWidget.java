/*
 * Panel reference widget whose referenced type is InputSetWidget; everything else is inherited
 * from PanelRefWidget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.panel.PanelRefWidget;

public class InputSetRefWidget<T extends InputSetRefWidgetConfig> extends PanelRefWidget<T>
{

  public InputSetRefWidget(T config)
  {
    super(config);
  }

  @Override
  protected Class getReferenceType()
  {
    return InputSetWidget.class;
  }
}

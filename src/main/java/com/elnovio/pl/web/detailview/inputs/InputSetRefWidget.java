/*
 * Reference widget whose target type is InputSetWidget; everything else is inherited from
 * AbstractRefWidget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.panel.AbstractRefWidget;

public class InputSetRefWidget<T extends InputSetRefWidgetConfig> extends AbstractRefWidget<T> {

  public InputSetRefWidget( T config ) {
    super(config);
  }


  @Override
  protected Class getReferenceType() {
    return InputSetWidget.class;
  }


}

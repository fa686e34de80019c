/*
 * Section widget for an input set, adding nothing to SectionWidget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.SectionWidget;

public class InputSetWidget<T extends InputSetWidgetConfig> extends SectionWidget<T>
{

  public InputSetWidget(T config)
  {
    super(config);
  }

}

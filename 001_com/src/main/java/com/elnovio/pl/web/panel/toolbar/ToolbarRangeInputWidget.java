/*
 * Toolbar input widget that differs from its base only in choosing ExpressionRangeValueWidget as
 * its default value widget class.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.value.ExpressionRangeValueWidget;

public class ToolbarRangeInputWidget extends InputWidget {
  public ToolbarRangeInputWidget(ToolbarRangeInputWidgetConfig config) {
    super(config);
  }


  @Override
  protected Class getDefaultValueWidgetClass() {
    return ExpressionRangeValueWidget.class;
  }
}

/*
 * Cell widget for template cells that differs from the base cell widget only by returning TOP as
 * its default vertical alignment.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;
import com.elnovio.pl.web.listview.cell.CellWidget;

public class TemplateCellWidget<T extends TemplateCellWidgetConfig> extends CellWidget<T>
{
  public TemplateCellWidget(T widgetContext) {
    super(widgetContext);
  }

  @Override
  protected WidgetVerticalAlignment getDefaultVerticalAlignment() {
    return WidgetVerticalAlignment.TOP;
  }
}

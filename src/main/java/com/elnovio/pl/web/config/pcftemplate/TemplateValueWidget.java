/*
 * Template value widget that never takes focus and exposes its first value-widget child, if any,
 * as its value widget.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.listview.cell.ValueWidgetWithoutValue;
import com.elnovio.pl.web.value.ValueWidget;

import java.util.List;

public class TemplateValueWidget<T extends TemplateValueWidgetConfig> extends ValueWidgetWithoutValue<T>
{
  public TemplateValueWidget( T config)
  {
    super( config);
  }

  @Override
  public boolean isFocusable(Boolean visible)
  {
    return false;
  }

  @Override
  public ValueWidget getValueWidget()
  {
    // Children matching the value-widget criteria are searched; with none, null is returned rather
    // than an exception.
    List<ValueWidget> valueWidgets = getChildren(PCFElementByClassCriteria.VALUE_WIDGET);
    return valueWidgets.isEmpty() ? null : valueWidgets.get(0);
  }
}

/*
 * Boolean checkbox widget with an optional value label expression, evaluated against this widget.
 * Its formatted value is empty when unchecked; when checked, it is the label, or the localized
 * true text if no label is set.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.api.locale.DisplayKey;

public class BooleanCheckboxValueWidget<T extends BooleanCheckboxValueWidgetConfig>
  extends BooleanValueWidget<T> {

  public BooleanCheckboxValueWidget(T config) {
    super(config);
  }

  public String getValueLabel() {
    IMethodHandle valueLabel = getConfig().getValueLabel();
    return ExpressionUtil.asStringOrNull(valueLabel, this);
  }

  @Override
  public String getFormattedValue() {
    if (getBooleanValue()) {
      String valueLabel = getValueLabel();
      if (valueLabel == null) {
        return DisplayKey.get("Java.NameValueView.Boolean.True");
      }
      else {
        return valueLabel;
      }
    }
    else {
      return "";
    }
  }
}

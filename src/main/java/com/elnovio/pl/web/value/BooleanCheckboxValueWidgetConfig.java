/*
 * Boolean configuration that adds one optional expression for the checkbox's value label.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class BooleanCheckboxValueWidgetConfig extends BooleanValueWidgetConfig {

  private IMethodHandle _valueLabel;

  public IMethodHandle getValueLabel() {
    return _valueLabel;
  }

}

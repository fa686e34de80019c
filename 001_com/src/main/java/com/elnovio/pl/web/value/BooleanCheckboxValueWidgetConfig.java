/*
 * A boolean value config for checkboxes. It adds an object-typed valueLabel expression and names
 * the checkbox element type used by smoke tests.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;

public class BooleanCheckboxValueWidgetConfig extends BooleanValueWidgetConfig {

  private final NoArgExpression _valueLabel = new NoArgExpressionAsObject(this, "valueLabel");

  public BaseMethodCall getValueLabel() {
    return _valueLabel.get();
  }

  public void setValueLabel(String valueLabel) {
    _valueLabel.set(valueLabel);
  }

  @Override
  public String getSmokeTestBaseType() {
    return "gw.smoketest.platform.web.CheckboxValueElement";
  }
}

/*
 * Expression range configuration that always reports the checkbox presentation.
 */
package com.elnovio.pl.web.value;

public class CheckboxGroupRangeValueWidgetConfig extends ExpressionRangeValueWidgetConfig {

  @Override
  public boolean isCheckboxes() {
    return true;
  }

}

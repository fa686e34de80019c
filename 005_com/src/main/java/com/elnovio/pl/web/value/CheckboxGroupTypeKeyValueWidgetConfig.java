/*
 * Type key configuration that always reports the checkbox presentation.
 */
package com.elnovio.pl.web.value;

public class CheckboxGroupTypeKeyValueWidgetConfig extends TypeKeyValueWidgetConfig {

  @Override
  public boolean isCheckboxes() {
    return true;
  }

} // end of class CheckboxGroupTypeKeyValueWidgetConfig

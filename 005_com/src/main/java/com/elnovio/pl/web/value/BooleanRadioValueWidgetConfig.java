/*
 * Boolean configuration that always reports the radio button presentation.
 */
package com.elnovio.pl.web.value;

public class BooleanRadioValueWidgetConfig extends BooleanValueWidgetConfig {

  @Override
  protected boolean isRadioButtons() {
    return true;
  }
}

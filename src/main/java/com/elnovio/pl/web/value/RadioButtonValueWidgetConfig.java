/*
 * Config holding the group name that links radio buttons into one input.
 */
package com.elnovio.pl.web.value;

public class RadioButtonValueWidgetConfig extends ValueWidgetConfig {

  private String _radioButtonGroup;

  public String getRadioButtonGroup() {
    return _radioButtonGroup;
  }
}

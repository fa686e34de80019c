/*
 * Config for the input-group checkbox, adding only the alwaysShowCheckbox flag, which is false
 * when unset.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.value.BooleanCheckboxValueWidgetConfig;

public class InputGroupCheckboxValueWidgetConfig
  extends BooleanCheckboxValueWidgetConfig {

  private boolean _alwaysShowCheckbox;

  public boolean isAlwaysShowCheckbox() {
    return _alwaysShowCheckbox;
  }
}

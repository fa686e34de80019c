/*
 * Input-group checkbox that exposes its config's always-show flag, which lets the renderer keep an
 * editable checkbox shown when unavailable.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.value.BooleanCheckboxValueWidget;

public class InputGroupCheckboxValueWidget<T extends InputGroupCheckboxValueWidgetConfig> extends BooleanCheckboxValueWidget<T> {

  public InputGroupCheckboxValueWidget(T config) {
    super(config);
  }

  public boolean isAlwaysShowCheckbox() {
    return getConfig().isAlwaysShowCheckbox();
  }
}

/*
 * Text value widget that exposes its config's free-input and clear flags; clear is reported only
 * when free input is also enabled.
 */
package com.elnovio.pl.web.value;

public class BasePickerValueWidget<T extends BasePickerValueWidgetConfig> extends TextValueWidget<T> {

  public BasePickerValueWidget(T config) {
    super(config);
  }

  public boolean isFreeInputEnabled() {
    return getConfig().isFreeInputEnabled();
  }

  public boolean isClearEnabled() {
    return getConfig().isClearEnabled();
  }

}

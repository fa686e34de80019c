/*
 * Value widget that adds nothing beyond passing its config to ValueWidget.
 */
package com.elnovio.pl.web.value;

public class HiddenValueWidget<T extends ValueWidgetConfig> extends ValueWidget<T> {

  public HiddenValueWidget(T config) {
    super(config);
  }
}

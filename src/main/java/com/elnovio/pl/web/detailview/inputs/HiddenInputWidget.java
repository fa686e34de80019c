/*
 * Hidden-value input widget adding no behaviour beyond InputWidget's constructor.
 */
package com.elnovio.pl.web.detailview.inputs;

public class HiddenInputWidget<T extends InputWidgetConfig> extends InputWidget<T> {
  public HiddenInputWidget(T widgetConfig) {
    super(widgetConfig);
  }
}

/*
 * Text area widget that adds nothing beyond its config type.
 */
package com.elnovio.pl.web.value;

public class PreFormattedTextValueWidget<T extends PreFormattedTextValueWidgetConfig> extends TextAreaValueWidget<T> {

  public PreFormattedTextValueWidget(T config) {
    super(config);
  }
}

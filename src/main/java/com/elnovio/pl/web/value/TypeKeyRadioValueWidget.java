/*
 * Radio-button variant of the type-key value widget; it turns off the extra none option.
 */
package com.elnovio.pl.web.value;

public class TypeKeyRadioValueWidget extends TypeKeyValueWidget<TypeKeyRadioValueWidgetConfig> {
  public TypeKeyRadioValueWidget( TypeKeyRadioValueWidgetConfig widgetConfig) {
    super(widgetConfig);
  }

  @Override
  protected boolean isNoneOptionSupported() {
    return false;
  }
}

/*
 * Boolean widget shown as radio buttons that declares the none option unsupported.
 */
package com.elnovio.pl.web.value;

public class BooleanRadioValueWidget<T extends BooleanRadioValueWidgetConfig>
  extends BooleanValueWidget<T> {

  public BooleanRadioValueWidget(T config) {
    super(config);
  }

  @Override
  protected boolean isNoneOptionSupported() {
    return false;
  }

}

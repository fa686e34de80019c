/*
 * Boolean widget shown as a dropdown; it adds nothing to its base.
 */
package com.elnovio.pl.web.value;

public class BooleanDropdownValueWidget<T extends BooleanDropdownValueWidgetConfig>
  extends BooleanValueWidget<T> {

  public BooleanDropdownValueWidget(T config) {
    super(config);
  }

}

/*
 * Menu item widget bound to CheckedValuesMenuItemWidgetConfig; it only passes its config on.
 */
package com.elnovio.pl.web.menus;

public class CheckedValuesMenuItemWidget<T extends CheckedValuesMenuItemWidgetConfig> extends MenuItemWidget<T> {
  public CheckedValuesMenuItemWidget(T compiledElement) {
    super(compiledElement);
  }
}

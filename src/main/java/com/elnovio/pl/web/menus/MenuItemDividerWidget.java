/*
 * A widget with no behavior beyond its base, built only from its config.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.widget.Widget;

public class MenuItemDividerWidget<T extends MenuItemDividerWidgetConfig> extends Widget<T> {
  public MenuItemDividerWidget(T config) {
    super(config);
  }
}

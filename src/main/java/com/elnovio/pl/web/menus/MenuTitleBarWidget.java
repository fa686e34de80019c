/*
 * Menu item widget for a title bar; its title is evaluated from the config expression against this
 * widget, or is "" when none is set.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.expression.ExpressionUtil;

public class MenuTitleBarWidget<T extends MenuTitleBarWidgetConfig>
    extends MenuItemWidget<T>
{
  public MenuTitleBarWidget(T config) {
    super(config);
  }

  public String getTitle() {
    return getConfig().getTitle() != null? ExpressionUtil.asStringOrEmpty(getConfig().getTitle(), this) : "";
  }
}

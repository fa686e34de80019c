/*
 * Menu item widget for tab bar links, with no behavior of its own.
 */
package com.elnovio.pl.web.menus;

public class TabBarLinkWidget<T extends TabBarLinkWidgetConfig>
  extends MenuItemWidget<T>
{
  public TabBarLinkWidget(T compiledElement) {
    super(compiledElement);
  }
}

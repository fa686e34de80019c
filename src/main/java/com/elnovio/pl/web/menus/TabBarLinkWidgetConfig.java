/*
 * Menu item config for tab bar links, with no settings of its own.
 */
package com.elnovio.pl.web.menus;

public class TabBarLinkWidgetConfig
  extends MenuItemWidgetConfig
{

}

/*
 * Configuration for a menu item set, adding nothing to the section configuration.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidgetConfig;

public class MenuItemSetWidgetConfig extends SectionWidgetConfig
{
  public MenuItemSetWidgetConfig()
  {
    super();
  }
}

package com.elnovio.pl.web.menus;

/**
 * Config type for MenuIconWidget, an icon that opens its child menu items; all settings come from
 * MenuItemWidgetConfig.
 */
public class MenuIconWidgetConfig extends MenuItemWidgetConfig
{
}

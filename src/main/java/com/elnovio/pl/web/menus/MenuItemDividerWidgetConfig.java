package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.widget.WidgetConfig;

/**
 * Config type for MenuItemDividerWidget, the separator line between menu items; all settings come
 * from WidgetConfig.
 */
public class MenuItemDividerWidgetConfig extends WidgetConfig
{
}

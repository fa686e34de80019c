package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.iterator.IteratorWidgetConfig;

/**
 * Config type for MenuItemIteratorWidget, which adds one menu item per entry of its value; all
 * settings come from IteratorWidgetConfig.
 */
public class MenuItemIteratorWidgetConfig extends IteratorWidgetConfig
{
}

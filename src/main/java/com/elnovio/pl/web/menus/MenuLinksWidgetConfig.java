/*
 * Config type for menu links widgets, adding nothing to the section widget config.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidgetConfig;

public class MenuLinksWidgetConfig extends SectionWidgetConfig
{
}

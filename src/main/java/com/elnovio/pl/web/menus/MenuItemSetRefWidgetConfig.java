/*
 * Config for a reference widget whose referenced section config type is MenuItemSetWidgetConfig.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

public class MenuItemSetRefWidgetConfig extends AbstractRefWidgetConfig
{
    @Override
    protected Class<? extends SectionWidgetConfig> getReferenceType()
    {
        return MenuItemSetWidgetConfig.class;
    }
}

/*
 * The config side of the screen reference: it names ScreenWidgetConfig to the base reference
 * config as the section config type it refers to.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

public class ScreenRefWidgetConfig extends AbstractRefWidgetConfig {
    public ScreenRefWidgetConfig() {
    }

    @Override
    protected Class<? extends SectionWidgetConfig> getReferenceType() {
        return ScreenWidgetConfig.class;
    }
}

/*
 * Config with no fields or behaviour beyond SectionWidgetConfig.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidgetConfig;

public class AcceleratedMenuActionsWidgetConfig extends SectionWidgetConfig {
}

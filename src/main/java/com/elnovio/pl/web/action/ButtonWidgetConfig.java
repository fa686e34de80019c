package com.elnovio.pl.web.action;

import com.elnovio.pl.web.action.icon.MinimizableActionWidgetWithIconConfig;

/**
 * This is the config class for ButtonWidget.
 */
public class ButtonWidgetConfig extends MinimizableActionWidgetWithIconConfig {
}

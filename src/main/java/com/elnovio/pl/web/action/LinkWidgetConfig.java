/*
 * Link configuration that adds nothing to the minimizable icon action config.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.action.icon.MinimizableActionWidgetWithIconConfig;

public class LinkWidgetConfig extends MinimizableActionWidgetWithIconConfig {
}

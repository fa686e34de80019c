/*
 * A range value config subtype with no members of its own, used as ToolbarFilterValueWidget's
 * config.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.value.RangeValueWidgetConfig;

public class ToolbarFilterValueWidgetConfig extends RangeValueWidgetConfig {
}

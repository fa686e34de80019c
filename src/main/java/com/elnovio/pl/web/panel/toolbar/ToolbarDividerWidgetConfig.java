/*
 * Configuration for a toolbar divider; it adds nothing to WidgetConfig.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.widget.WidgetConfig;

public class ToolbarDividerWidgetConfig extends WidgetConfig {}

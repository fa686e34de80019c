/*
 * Empty config subclass, used as the base of ToolbarFilterWidgetConfig.
 */
package com.elnovio.pl.web.panel.toolbar;

public class ToolbarRangeInputWidgetConfig extends ToolbarInputWidgetConfig
{
}

package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;

/**
 * Empty; it fixes the config type accepted by ToolbarInputWidget.
 */
public class ToolbarInputWidgetConfig extends InputWidgetConfig
{
}

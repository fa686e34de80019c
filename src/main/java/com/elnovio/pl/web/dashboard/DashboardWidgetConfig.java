package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidgetConfig;

/**
 * Configuration class for the DashboardWidget
 */
public class DashboardWidgetConfig extends SectionWidgetConfig
{
}

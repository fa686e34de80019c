package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidgetConfig;

/**
 * Configuration class for the DashboardColumnWidget
 */
public class DashboardColumnWidgetConfig extends SectionWidgetConfig
{
}

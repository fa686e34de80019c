package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidget;

/**
 * Container widget that represents a dashboard.
 */
public class DashboardWidget<T extends DashboardWidgetConfig> extends SectionWidget<T>
{
  /**
   * Adds no behaviour beyond SectionWidget.
   */
  public DashboardWidget( T config )
  {
    super( config );
  }
}

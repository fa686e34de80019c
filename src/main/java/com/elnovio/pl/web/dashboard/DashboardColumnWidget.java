package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidget;

/**
 * Container widget that represents a dashboard column.
 */
public class DashboardColumnWidget<T extends DashboardColumnWidgetConfig> extends SectionWidget<T>
{
  /**
   * Adds no behaviour beyond SectionWidget.
   */
  public DashboardColumnWidget( T config )
  {
    super( config );
  }
}

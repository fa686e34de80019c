package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.SectionWidgetConfig;

/**
 * Concrete SectionWidget implementation to build rows of KPIs.
 */
public class PerformanceIndicatorRowWidget<T extends SectionWidgetConfig> extends SectionWidget<T>
{

  /**
   * Accepts any SectionWidgetConfig; rows have no configuration type of their own.
   */
  public PerformanceIndicatorRowWidget( T config )
  {
    super( config );
  }
}

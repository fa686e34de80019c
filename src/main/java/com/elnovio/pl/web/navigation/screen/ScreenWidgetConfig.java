/*
 * Screen configuration adding one flag, read by ScreenWidget.isDashboardContainer; it is false
 * unless assigned.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.config.SectionWidgetConfig;

public class ScreenWidgetConfig extends SectionWidgetConfig {
  private boolean _isDashboardContainer;

  public boolean isDashboardContainer() {
    return _isDashboardContainer;
  }
}

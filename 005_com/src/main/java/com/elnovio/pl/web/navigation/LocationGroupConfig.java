/*
 * Location configuration for a group of locations: a group can never be edited and never counts as
 * work, whatever its settings say, and it also holds a page-links renderer and the handle that
 * finds its first visitable child's destination.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class LocationGroupConfig extends LocationConfig {
  public final static String BASE_LOCATION_GROUP_CLASS_NAME = "pcf.api.LocationGroup";
  private String _pageLinksRenderer;
  public static final LocationGroupConfig NULL_SENTINEL = new LocationGroupConfig();
  private IMethodHandle _firstVisitableChildDestinationMethod;

  @Override
  public IMethodHandle getCanEdit() {
    return BooleanMethodHandle.FALSE;
  }

  @Override
  public boolean isCountsAsWork() {
    return false;
  }

  public IMethodHandle getFirstVisitableChildDestinationMethod() {
    return _firstVisitableChildDestinationMethod;
  }
}

/*
 * Configuration for a location group: it is never editable, never counts as work, and may hold a
 * method giving the first visitable child's destination.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class LocationGroupConfig extends LocationConfig {

  /**
   * A shared instance with every field left unset.
   */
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

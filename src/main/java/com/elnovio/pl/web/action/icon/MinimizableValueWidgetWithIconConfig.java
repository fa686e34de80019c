package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * Configuration for a value widget that has an icon and a minimized label.
 */
public abstract class MinimizableValueWidgetWithIconConfig extends ValueWidgetWithIconConfig
    implements IMinimizableWidgetWithIconConfig {
  /**
   * Null when no minimized label is configured, and the getter then returns an empty Optional.
   */
  private IMethodHandle _minimizedLabel;

  @Override
  public Optional<IMethodHandle> getMinimizedLabel() {
    return Optional.ofNullable(_minimizedLabel);
  }
}

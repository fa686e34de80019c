package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * Configuration for a widget that has an icon and a minimized label.
 */
public abstract class MinimizableWidgetWithIconConfig extends WidgetWithIconConfig
    implements IMinimizableWidgetWithIconConfig {
  /**
   * Null when no minimized label is configured, and the getter then returns an empty Optional.
   */
  IMethodHandle _minimizedLabel;

  @Override
  public Optional<IMethodHandle> getMinimizedLabel() {
    return Optional.ofNullable(_minimizedLabel);
  }
}

package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * Configuration for an action widget that has an icon and a minimized label.
 */
public abstract class MinimizableActionWidgetWithIconConfig extends ActionWidgetWithIconConfig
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

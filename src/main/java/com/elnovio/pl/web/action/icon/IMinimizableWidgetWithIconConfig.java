package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * An interface which defines all functionality
 * required by widget configs which provide a minimized label.
 */
public interface IMinimizableWidgetWithIconConfig extends IWidgetWithIconConfig {
  /**
   * Empty when no minimized label expression is configured for the widget.
   */
  Optional<IMethodHandle> getMinimizedLabel();
}

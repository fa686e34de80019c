package com.elnovio.pl.web.action.icon;

import com.google.common.base.Strings;

import java.util.Optional;

/**
 * An interface which defines all functionality
 * required by a widget which provides a minimized label.
 * <p/>
 * Generally, users should not need to implement or extend
 * this interface directly.
 */
public interface IMinimizableWidgetWithIcon<T extends IMinimizableWidgetWithIconConfig>
    extends IWidgetWithIcon<T> {
  /**
   * An expression that yields null or an empty string gives an empty Optional, so callers never
   * receive a blank label.
   */
  default Optional<String> getMinimizedLabel() {
    return getConfig().getMinimizedLabel()
      .map(iconExpression -> Strings.emptyToNull((String) iconExpression.invoke(this)));
  }
}

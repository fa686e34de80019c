/*
 * Holds a badge's settings as nullable method handles plus a large-style flag. Each handle getter
 * wraps its field in Optional, so BadgeWidget can map over absent values without null checks.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.action.icon.WidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * Config info for a Badge (see gw.api.web.Badge)
 */
public class BadgeWidgetConfig extends WidgetWithIconConfig {

  private IMethodHandle _text;
  private IMethodHandle _textColor;
  private IMethodHandle _backgroundColor;
  private IMethodHandle _badgeStyle;
  /**
   * Defaults to false, and false makes BadgeWidgetRenderer add the gw-badge-small class.
   */
  private boolean _useLargeStyle;

  public Optional<IMethodHandle> getText() {
    return Optional.ofNullable( _text );
  }

  public Optional<IMethodHandle> getTextColor() {
    return Optional.ofNullable( _textColor );
  }

  public Optional<IMethodHandle> getBackgroundColor() {
    return Optional.ofNullable( _backgroundColor );
  }

  public boolean isUseLargeStyle() {
    return _useLargeStyle;
  }

  public Optional<IMethodHandle> getBadgeStyle() { return Optional.ofNullable(_badgeStyle); }
}

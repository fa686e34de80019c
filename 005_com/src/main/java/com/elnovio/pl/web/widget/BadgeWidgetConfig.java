/*
 * Holds a badge's settings: three optional expression handles for text, text color and background
 * color, plus a large-style flag.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.action.icon.WidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

public class BadgeWidgetConfig extends WidgetWithIconConfig {

  private IMethodHandle _text;
  private IMethodHandle _textColor;
  private IMethodHandle _backgroundColor;
  private boolean _useLargeStyle;

  /**
   * Unset handles surface as empty Optionals, so callers can skip them.
   */
  public Optional<IMethodHandle> getText()                 { return Optional.ofNullable( _text ); }
  public Optional<IMethodHandle> getTextColor()            { return Optional.ofNullable( _textColor ); }
  public Optional<IMethodHandle> getBackgroundColor()      { return Optional.ofNullable( _backgroundColor ); }
  /**
   * Defaults to false, which the renderer turns into the small badge class.
   */
  public boolean isUseLargeStyle()                         { return _useLargeStyle; }

}

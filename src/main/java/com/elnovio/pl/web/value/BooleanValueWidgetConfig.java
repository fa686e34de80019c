/*
 * Holds the label expressions for boolean widgets and exposes the icon settings as Optionals that
 * are empty when unset.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

public class BooleanValueWidgetConfig
  extends RangeValueWidgetConfig
{
  /**
   * Explicit true and false labels; BooleanValueWidget falls back to the default labels when these
   * are null.
   */
  private IMethodHandle _trueLabel;
  private IMethodHandle _falseLabel;
  private IMethodHandle _defaultTrueLabel;
  private IMethodHandle _defaultFalseLabel;

  public IMethodHandle getTrueLabel()
  {
    return _trueLabel;
  }

  public IMethodHandle getFalseLabel()
  {
    return _falseLabel;
  }

  public IMethodHandle getDefaultTrueLabel()
  {
    return _defaultTrueLabel;
  }

  public IMethodHandle getDefaultFalseLabel()
  {
    return _defaultFalseLabel;
  }

  /**
   * _iconColor, _iconType, _icon and _iconAltText are inherited fields; a null value maps to
   * Optional.empty().
   */
  @Override
  public Optional<IMethodHandle> getIconColor()
  {
    return Optional.ofNullable( _iconColor );
  }

  @Override
  public Optional<String> getIconType()
  {
    return Optional.ofNullable( _iconType );
  }

  @Override
  public Optional<IMethodHandle> getIcon()
  {
    return Optional.ofNullable( _icon );
  }

  @Override
  public Optional<IMethodHandle> getIconAltText()
  {
    return Optional.ofNullable( _iconAltText );
  }
}

/*
 * Holds the label expressions for true and false, each with a default. It exposes the inherited
 * icon, icon type and icon color fields as Optionals, which are empty when the field is null.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * Boolean value: a range of the two values true and false, each with an optional label.
 */
public class BooleanValueWidgetConfig extends RangeValueWidgetConfig {

  private IMethodHandle _trueLabel;
  private IMethodHandle _falseLabel;
  /**
   * The widget uses a default only when the matching explicit label is null.
   */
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

  public IMethodHandle getDefaultTrueLabel() {
    return _defaultTrueLabel;
  }

  public IMethodHandle getDefaultFalseLabel() {
    return _defaultFalseLabel;
  }

  @Override
  public Optional<IMethodHandle> getIconColor() {
    return Optional.ofNullable(_iconColor);
  }

  @Override
  public Optional<String> getIconType() {
    return Optional.ofNullable(_iconType);
  }

  @Override
  public Optional<IMethodHandle> getIcon() {
    return Optional.ofNullable(_icon);
  }
}

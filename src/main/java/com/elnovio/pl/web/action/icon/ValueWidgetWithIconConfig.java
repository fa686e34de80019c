/*
 * Carries the icon settings of a value widget config and returns each as an Optional for
 * IWidgetWithIcon to evaluate.
 */
package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import java.util.Optional;

public abstract class ValueWidgetWithIconConfig extends ValueWidgetConfig implements IWidgetWithIconConfig{

  /**
   * Protected, unlike in the sibling config classes, so subclasses can read or set these fields
   * directly; a null field still gives an empty Optional.
   */
  protected IMethodHandle _icon;
  protected String _iconType;
  protected IMethodHandle _iconColor;
  protected IMethodHandle _iconAltText;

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

  @Override
  public Optional<IMethodHandle> getIconAltText() {
    return Optional.ofNullable(_iconAltText);
  }
}

/*
 * Carries the icon settings of a plain widget config and returns each as an Optional, so
 * IWidgetWithIcon can read them without null checks.
 */
package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Optional;

public abstract class WidgetWithIconConfig extends WidgetConfig implements IWidgetWithIconConfig{

  /**
   * The three handles are evaluated with the widget as the argument, while _iconType is a literal
   * type name.
   */
  private IMethodHandle _icon;
  private String _iconType;
  private IMethodHandle _iconColor;
  private IMethodHandle _iconAltText;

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

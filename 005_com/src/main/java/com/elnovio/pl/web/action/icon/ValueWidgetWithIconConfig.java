/*
 * Holds the icon settings of a value widget config and returns each through an Optional, so unset
 * fields read as empty. The fields are protected, so subclasses can assign them directly.
 */
package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import java.util.Optional;

/**
 * Configuration for a value widget that has an icon.
 */
public abstract class ValueWidgetWithIconConfig
    extends ValueWidgetConfig
    implements IWidgetWithIconConfig {
  /**
   * Icon expression evaluated against the widget; null means no icon configured.
   */
  protected IMethodHandle _icon;

  /**
   * Raw type name, resolved to an IconTypeEnum with a default when absent.
   */
  protected String _iconType;
  protected IMethodHandle _iconColor;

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

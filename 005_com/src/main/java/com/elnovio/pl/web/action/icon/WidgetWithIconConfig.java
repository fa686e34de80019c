/*
 * Holds the icon settings of a general widget config and returns each through an Optional, so an
 * unset field reads as empty rather than null when IWidgetWithIcon reads it via getConfig().
 */
package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Optional;

/**
 * Configuration for a widget that has an icon.
 */
public abstract class WidgetWithIconConfig extends WidgetConfig
    implements IWidgetWithIconConfig {
  /**
   * Icon expression evaluated against the widget; null means no icon configured.
   */
  private IMethodHandle _icon;

  /**
   * Raw type name, resolved to an IconTypeEnum with a default when absent.
   */
  private String _iconType;
  private IMethodHandle _iconColor;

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

/*
 * Holds the icon settings of an action widget config and returns each through an Optional, so an
 * unset field reads as empty rather than null when IWidgetWithIcon reads it via getConfig().
 */
package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * Configuration for an action widget that has an icon.
 */
public abstract class ActionWidgetWithIconConfig extends ActionWidgetConfig
    implements IWidgetWithIconConfig {
  /**
   * Expression that IWidgetWithIcon evaluates against the widget to get the icon string; null
   * means no icon is configured.
   */
  private IMethodHandle _icon;

  /**
   * Raw type name, mapped to an IconTypeEnum with the widget's default used when absent.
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

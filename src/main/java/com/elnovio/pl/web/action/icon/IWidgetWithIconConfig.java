package com.elnovio.pl.web.action.icon;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * This interface is to be applied on ActionWidgetConfig, WidgetConfig,
 * SectionWidgetConfig, and ValueWidgetConfig
 */
public interface IWidgetWithIconConfig {

  public Optional<IMethodHandle> getIcon();

  /**
   * Raw type name that IWidgetWithIcon resolves against IconTypeEnum, using a default when empty.
   */
  public Optional<String> getIconType();

  public Optional<IMethodHandle> getIconColor();

  public Optional<IMethodHandle> getIconAltText();
}

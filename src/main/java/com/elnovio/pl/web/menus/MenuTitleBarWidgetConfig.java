package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class MenuTitleBarWidgetConfig
    extends MenuItemWidgetConfig
{
  /**
   * Null when no title is configured, which MenuTitleBarWidget.getTitle turns into "".
   */
  private IMethodHandle _title;

  public MenuTitleBarWidgetConfig() {}

  public IMethodHandle getTitle()
  {
    return _title;
  }
}

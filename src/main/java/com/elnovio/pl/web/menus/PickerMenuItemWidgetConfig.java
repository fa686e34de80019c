/*
 * A menu item config that also carries a setter method handle, exposed read-only through a getter.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class PickerMenuItemWidgetConfig extends MenuItemWidgetConfig
{
  private IMethodHandle _setter;

  public IMethodHandle getSetter() {
    return _setter;
  }
}

/*
 * Menu item config that is also picker listener config, holding the setter handle that receives a
 * picked value.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.PickerListenerConfig;

public class PickerMenuItemWidgetConfig
  extends MenuItemWidgetConfig implements PickerListenerConfig
{

  private IMethodHandle _setter;

  public IMethodHandle getSetter()
  {
    return _setter;
  }
}

/*
 * Menu item that takes a picked value: it uses the inherited onPick when one is configured, and
 * otherwise passes the value to the config's setter handle.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.navigation.PickerListener;

public class PickerMenuItemWidget<T extends PickerMenuItemWidgetConfig>
  extends MenuItemWidget<T>
  implements PickerListener
{
  public PickerMenuItemWidget( T config )
  {
    super( config );
  }

  @Override
  public void onPick( Object picked )
  {
    if( ( this ).hasOnPick() )
    {
      super.onPick( picked );
    }
    else
    {
      getConfig().getSetter().invoke( this, picked );
    }
  }
}

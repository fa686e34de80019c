/*
 * An iterator widget for menu items that always reports that it should refresh, overriding the
 * base decision.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.iterator.IteratorWidget;

public class MenuItemIteratorWidget<T extends MenuItemIteratorWidgetConfig> extends IteratorWidget<T>
{
  public MenuItemIteratorWidget( T config )
  {
    super( config );
  }

  @Override
  protected boolean shouldRefresh() {
    return true;
  }
}

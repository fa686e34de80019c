package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.menus.MenuItemIteratorWidget;
import com.elnovio.pl.web.menus.MenuItemIteratorWidgetConfig;

/**
 * Concrete MenuItemIteratorWidget implementation for encapsulating available
 * actions on a tile.
 */
public class TileActionIteratorWidget<T extends MenuItemIteratorWidgetConfig> extends MenuItemIteratorWidget<T>
{
  /**
   * Behaviour is inherited unchanged from MenuItemIteratorWidget.
   */
  public TileActionIteratorWidget( T config )
  {
    super( config );
  }
}

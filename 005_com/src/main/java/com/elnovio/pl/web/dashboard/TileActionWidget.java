package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;

/**
 * Concrete MenuItemWidget implementation for encapsulating available
 * actions on a tile.
 */
public class TileActionWidget<T extends MenuItemWidgetConfig> extends MenuItemWidget<T>
{
  /**
   * Behaviour is inherited unchanged from MenuItemIteratorWidget's sibling MenuItemWidget.
   */
  public TileActionWidget( T config )
  {
    super( config );
  }
}

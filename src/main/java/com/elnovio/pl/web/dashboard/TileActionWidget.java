/*
 * A menu item widget used as a dashboard tile action. It carries one flag recording whether it is
 * the tile's only visible action.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;

public class TileActionWidget<T extends MenuItemWidgetConfig> extends MenuItemWidget<T> {
  /**
   * Starts false. Only asOnlyAction changes it, and nothing here sets it back.
   */
  private boolean _isOnlyAction = false;

  public TileActionWidget(T config) {
    super(config);
  }

  public boolean getIsOnlyAction() {
    return _isOnlyAction;
  }

  public void asOnlyAction() {
    _isOnlyAction = true;
  }
}

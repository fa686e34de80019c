/*
 * Tab menu item that also acts as a menu container, delegating the flatten setting and entries per
 * column to its config.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.widget.MenuContainer;

public class TabWidget<T extends TabWidgetConfig> extends MenuItemWidget<T> implements MenuContainer {
  public TabWidget(T config) {
    super(config);
  }

  @Override
  public int getNumEntriesPerColumn() {
    return getConfig().getNumEntriesPerColumn();
  }

	@Override
	public boolean isFlatten() {
		return getConfig().isFlatten();
	}
}

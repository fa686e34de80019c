package com.elnovio.pl.web.widget;

/**
 * A widget or widget config that holds menu items.
 */
public interface MenuContainer {

  /**
   * @return true when the items of sub menus are shown in this menu instead of in sub menus
   */
  boolean isFlatten();

  int getNumEntriesPerColumn();
}

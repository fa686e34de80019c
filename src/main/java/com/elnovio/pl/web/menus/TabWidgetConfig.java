/*
 * Configuration for a tab menu container that stores the flatten flag and the entries-per-column
 * count, which default to false and zero when not assigned.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.widget.MenuContainer;

public class TabWidgetConfig extends MenuItemWidgetConfig implements MenuContainer {
  private boolean _flatten;
  private int _numEntriesPerColumn;
  private static final String ID_SUFFIX = "Tab";

  public TabWidgetConfig() {

  }


  @Override
  public boolean isFlatten() {
    return _flatten;
  }


  @Override
  public int getNumEntriesPerColumn() {
    return _numEntriesPerColumn;
  }
}

package com.elnovio.pl.web.menus;

public class MenuItemTreeWidgetConfig extends MenuItemIteratorWidgetConfig
{
  // When true, menu items that have child menu items get their action disabled
  private boolean _disableActionForNonLeafNodes;

  /**
   * Read by MenuItemTreeWidget after each entry's children are built.
   */
  public boolean isDisableActionForNonLeafNodes()
  {
    return _disableActionForNonLeafNodes;
  }
}

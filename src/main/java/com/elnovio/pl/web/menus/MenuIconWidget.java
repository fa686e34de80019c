package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.widget.MenuContainer;

/**
 * Menu item that also serves as a menu container, taking its column count and flatten setting from
 * a MenuContainer ancestor.
 */
public class MenuIconWidget extends MenuItemWidget<MenuIconWidgetConfig> implements PickerListenerDelegate, MenuContainer {

  public MenuIconWidget(final MenuIconWidgetConfig compiledElement) {
    super(compiledElement);
  }

  @Override
  public int getNumEntriesPerColumn() {
    // The ancestor is looked up on every call; with none, the count falls back to 0, which
    // isMultiColumn in MenuContainerRenderer reads as single-column.
    final MenuContainer parentContainer = PCFElementFindUtil.findAncestorByClass(this, MenuContainer.class);
    return parentContainer == null ? 0 : parentContainer.getNumEntriesPerColumn();
  }

  @Override
  public boolean isFlatten() {
    final MenuContainer parentContainer = PCFElementFindUtil.findAncestorByClass(this, MenuContainer.class);
    // With no container ancestor, flatten falls back to false.
    return parentContainer == null ? false : parentContainer.isFlatten();
  }
}

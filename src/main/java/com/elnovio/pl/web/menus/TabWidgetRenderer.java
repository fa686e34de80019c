/*
 * Renders one tab of the tab bar as an ARIA menu item in the TabBar menu group. Its submenu opens
 * on hover and appears below the tab, and shortcuts are always allowed. A tab counts as active
 * when its widget leads to the current location, which also marks it as the current page.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class TabWidgetRenderer<T extends TabWidget<?>> extends TabOrMenuButtonRenderer<T> {
  /**
   * One helper per renderer, bound to this instance.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public TabWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<ActionWidgetRenderHelper> getActionHelper() {
    return Optional.of(_actionHelper);
  }

  @Override
  public Optional<MenuItems.MenuGroup> getMenuGroup() {
    return Optional.of(MenuItems.MenuGroup.TabBar);
  }

  @Override
  protected boolean renderSubMenuBelowParent() {
    return true;
  }

  @Override
  public boolean alwaysAllowsShortcuts() {
    return true;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    AriaInfo info = AriaInfo.create().with(AriaInfoKey.ROLE, AriaRole.menuitem);
    // The CURRENT key set to "page" is added only for the tab leading to the current location;
    // other tabs carry just the menuitem role.
    if (isActive()) {
      info = info.with(AriaInfoKey.CURRENT, "page");
    }
    return Optional.of(info);
  }

  @Override
  protected boolean isActive() {
    return getWidget().leadsToCurrentLocation();
  }

  @Override
  protected boolean isOpenOnHover() {
    return true;
  }
}

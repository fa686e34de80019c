/*
 * Renders a single tab as a menu container in the TabBar group. Its submenu sits below it and
 * opens on hover, shortcuts are always allowed, and the tab is active when it leads to the current
 * location.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;

import java.util.Optional;

public class TabWidgetRenderer<T extends TabWidget<?>> extends MenuContainerRenderer<T> {
  /**
   * One helper per renderer, bound to this renderer and returned by getActionHelper.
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
  protected boolean isActive() {
    return getWidget().leadsToCurrentLocation();
  }

  @Override
  protected boolean isOpenOnHover() {
    return true;
  }
}

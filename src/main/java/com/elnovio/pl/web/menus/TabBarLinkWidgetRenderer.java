/*
 * Renders tab bar links as menu items that are never top-level menus, do not render submenus below
 * the parent, and always allow shortcuts.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.render.RenderContext;

public class TabBarLinkWidgetRenderer<T extends MenuItemWidget<?>>
  extends MenuItemWidgetRenderer<T>
{
  public TabBarLinkWidgetRenderer( RenderContext context, T widget )
  {
    // Leaves active-state highlighting off, because the inherited constructor passes
    // supportsActive as false.
    super( context, widget );
  }

  public TabBarLinkWidgetRenderer( RenderContext context, T widget, boolean supportsActive )
  {
    super( context, widget, supportsActive );
  }

  @Override
  protected boolean isTopLevelMenu()
  {
    return false;
  }


  @Override
  protected boolean renderSubMenuBelowParent( )
  {
    return false;
  }

  @Override
  public boolean alwaysAllowsShortcuts()
  {
    return true;
  }
}

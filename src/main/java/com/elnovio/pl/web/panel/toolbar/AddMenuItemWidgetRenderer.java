package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.render.RenderContext;

/**
 * Renders an add menu item with the toolbar button renderer but marks it as a nested entry. It is
 * not top level, it opens on hover, and its submenu is not placed below it.
 */
public class AddMenuItemWidgetRenderer<T extends AddMenuItemWidget<?>>
  extends ToolbarButtonWidgetRenderer<T>
{

  public AddMenuItemWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected boolean renderSubMenuBelowParent()
  {
    return false;
  }

  @Override
  protected boolean isTopLevelMenu()
  {
    return false;
  }

  @Override
  protected boolean isOpenOnHover()
  {
    return true;
  }

}

/*
 * Renders a menu item set with the ChildOnlyRenderer base unchanged, adding no behavior of its
 * own.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class MenuItemSetWidgetRenderer<T extends MenuItemSetWidget<?>> extends ChildOnlyRenderer<T>
{
  public MenuItemSetWidgetRenderer( RenderContext ctx, T widget )
  {
    super( ctx, widget );
  }
}

/*
 * Renders a MenuTreeWidget through the shared menu-links renderer base, adding only its
 * content-styling tag "MenuTreeWidget".
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class MenuTreeWidgetRenderer<T extends MenuTreeWidget<?>>
    extends AbstractMenuLinksWidgetRenderer<T>
    implements IStyleContainerRenderer
{
  public MenuTreeWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public String getContentStylingTag()
  {
    return "MenuTreeWidget";
  }
}

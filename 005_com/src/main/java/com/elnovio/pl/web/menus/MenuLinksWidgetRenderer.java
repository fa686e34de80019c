/*
 * Renders a MenuLinksWidget through the shared menu-links renderer base, adding only the
 * content-styling tag "MenuLinksWidget" used for style configuration.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class MenuLinksWidgetRenderer<T extends MenuLinksWidget<?>>
    extends AbstractMenuLinksWidgetRenderer<T>
    implements IStyleContainerRenderer
{
  public MenuLinksWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public String getContentStylingTag()
  {
    return "MenuLinksWidget";
  }
}

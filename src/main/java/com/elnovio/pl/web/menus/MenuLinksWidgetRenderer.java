/*
 * Renders a menu links widget through the shared menu-links renderer base. It gives the container
 * the ARIA role menu so its items, which use the menuitem role, form a menu, and it reports
 * MenuLinksWidget as its styling tag.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class MenuLinksWidgetRenderer<T extends MenuLinksWidget<?>> extends AbstractMenuLinksWidgetRenderer<T> implements IStyleTagRenderer
{
  public MenuLinksWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole( AriaRole.menu );
  }

  @Override
  public String getContentStylingTag() {
    return "MenuLinksWidget";
  }
}

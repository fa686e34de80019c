/*
 * Renders a menu tree widget through the shared menu-links renderer base. It exposes the tree to
 * assistive technology as an ARIA group rather than a menu and reports MenuTreeWidget as its
 * styling tag.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class MenuTreeWidgetRenderer<T extends MenuTreeWidget<?>> extends AbstractMenuLinksWidgetRenderer<T> implements IStyleTagRenderer
{
  public MenuTreeWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // The accessible label is looked up from a localized display key, so it follows the user's
    // locale.
    return Optional.of( AriaInfo.create().with(AriaInfoKey.ROLE, AriaRole.group)
      .with( AriaInfoKey.LABEL, DisplayKey.get( "Web.Aria.Label.MenuTreeWidget" ) ) );
  }

  @Override
  public String getContentStylingTag() {
    return "MenuTreeWidget";
  }
}

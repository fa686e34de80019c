/*
 * Renders a menu icon as a button with a fixed localized ARIA label. Its submenu opens below the
 * icon and toggles on click.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class MenuIconWidgetRenderer<T extends MenuIconWidget> extends MenuContainerRenderer<T> {
  public MenuIconWidgetRenderer( RenderContext cxt, T widget ) {
    super( cxt, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of( AriaInfo.create().with( AriaInfoKey.ROLE, AriaRole.button )
      .with( AriaInfoKey.LABEL, DisplayKey.get( "Web.Aria.Label.MenuIconWidget" ) ) );
  }

  @Override
  protected boolean renderSubMenuBelowParent() {
    return true;
  }

  @Override
  protected boolean isClickToggleSubMenu() {
    return true;
  }

  @Override
  protected boolean shouldRenderThisItem() {
    // Unlike the base rule, no label is required: the icon renders when it has visible content, is
    // rendered for this context and has children.
    return hasVisibleContent() && getWidget().isRendered( getContext() ) && hasChildren();
  }
}

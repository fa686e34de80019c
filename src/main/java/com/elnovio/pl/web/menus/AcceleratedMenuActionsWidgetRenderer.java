/*
 * Renders an accelerated menu actions widget through the shared menu-links renderer. It tags its
 * content for styling and replaces the inherited default ARIA info with a role of menu.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class AcceleratedMenuActionsWidgetRenderer<T extends AcceleratedMenuActionsWidget<?>> extends AbstractMenuLinksWidgetRenderer<T> implements IStyleTagRenderer {

  public AcceleratedMenuActionsWidgetRenderer( RenderContext cxt, T widget ) {
    super( cxt, widget );
  }

  @Override
  public String getContentStylingTag() {
    // Fixed styling tag that does not depend on the widget's config.
    return "AcceleratedMenuActionsWidget";
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // override default and force role="menu"
    return optionalAriaInfoForRole( AriaRole.menu );
  }
}

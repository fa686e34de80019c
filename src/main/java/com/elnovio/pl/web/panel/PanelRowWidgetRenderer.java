/*
 * Renders a panel row through the styleable layout panel renderer. It uses a fixed group role and
 * the "PanelRowWidget" content styling tag.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.config.layout.StyleableLayoutPanelWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class PanelRowWidgetRenderer<T extends PanelRowWidget<?>> extends StyleableLayoutPanelWidgetRenderer<T>
  implements IStyleTagRenderer {

  /**
   * Static and frozen, so every row renderer shares this single role-only ARIA value.
   */
  private static final AriaInfo ARIA_INFO = AriaInfo.create().with( AriaInfoKey.ROLE, AriaRole.group ).freeze();

  public PanelRowWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of( ARIA_INFO );
  }

  @Override
  public String getContentStylingTag() {
    return "PanelRowWidget";
  }

}

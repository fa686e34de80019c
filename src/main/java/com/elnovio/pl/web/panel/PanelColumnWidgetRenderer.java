/*
 * Renders a panel column through the styleable layout panel renderer. It gives the column a group
 * role for accessibility and a fixed content styling tag.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.config.layout.StyleableLayoutPanelWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

@SuppressWarnings("squid:S1200")
public class PanelColumnWidgetRenderer<T extends PanelColumnWidget<?>> extends
    StyleableLayoutPanelWidgetRenderer<T> implements IStyleTagRenderer {

  /**
   * Built once and frozen, so every instance of this renderer returns the same role-only ARIA data
   * from defaultAriaInfo.
   */
  private static final AriaInfo ARIA_INFO = AriaInfo.create().with(AriaInfoKey.ROLE, AriaRole.group).freeze();

  public PanelColumnWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of( ARIA_INFO );
  }

  @Override
  public String getContentStylingTag() {
    return "PanelColumnWidget";
  }
}

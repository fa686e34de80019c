/*
 * Renders an AcceleratedMenuActionsWidget through the menu-links base renderer, which draws only
 * the MenuTitleBarWidget child when there is one; this class adds only a styling tag.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class AcceleratedMenuActionsWidgetRenderer<T extends AcceleratedMenuActionsWidget<?>> extends AbstractMenuLinksWidgetRenderer<T> implements IStyleContainerRenderer {
  public AcceleratedMenuActionsWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag() {
    // The tag is a fixed string, so every instance reports the same content style.
    return "AcceleratedMenuActionsWidget";
  }
}

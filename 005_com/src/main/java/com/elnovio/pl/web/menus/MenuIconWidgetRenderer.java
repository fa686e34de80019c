package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.render.RenderContext;

public class MenuIconWidgetRenderer<T extends MenuIconWidget> extends MenuContainerRenderer<T> {
  public MenuIconWidgetRenderer(RenderContext ctx, T widget) {
    super(ctx, widget);
  }

  /**
   * MenuIconWidgets are hard-coded to render their sub-menu below them.
   * @return true always.
   */
  @Override
  protected boolean renderSubMenuBelowParent() {
    return true;
  }

  /**
   * We don't want to render this menu item, if it has no children. So check for children and make
   * sure they are visible.
   */
  @Override
  protected boolean shouldRenderThisItem() {
    // Renders only when all three hold: it has visible content, the widget is rendered in this
    // context, and it has children. A childless icon menu is skipped.
    return hasVisibleContent() && getWidget().isRendered(getContext()) && hasChildren();
  }
}

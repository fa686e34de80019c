/*
 * Renders a tile action as a menu item. It supplies its own action helper, no HTML label, and an
 * ARIA role that depends on whether the action stands alone.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.menus.MenuItemWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class TileActionWidgetRenderer<T extends TileActionWidget<?>> extends MenuItemWidgetRenderer<T> {
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public TileActionWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  public TileActionWidgetRenderer(RenderContext context, T widget, boolean supportsActive) {
    super(context, widget, supportsActive);
  }

  @Override
  protected Optional<ActionWidgetRenderHelper> getActionHelper() {
    // Always present, so the parent menu item renderer always has a helper to produce the action
    // markup.
    return Optional.of(_actionHelper);
  }

  @Override
  protected Optional<NestedTemplate> getHtmlLabel() {
    // Empty, so no nested HTML label template is used for tile actions.
    return Optional.empty();
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // TileActionsWidgetRenderer marks a lone action with asOnlyAction before rendering it. That
    // action then renders as a plain button; otherwise it is a menuitem inside a menu.
    if (getWidget().getIsOnlyAction()) {
      return optionalAriaInfoForRole(AriaRole.button);
    } else {
      return optionalAriaInfoForRole(AriaRole.menuitem);
    }
  }
}

/*
 * Base renderer for section widgets that draw only a wrapper around their children. When the
 * widget has a MenuTitleBarWidget child, that title bar is the only child rendered; otherwise the
 * wrapper's usual child rendering applies.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

/**
 * Renderer for a generic menu item family of widgets with a title bar
 */
public abstract class AbstractMenuLinksWidgetRenderer<T extends SectionWidget<?>> extends WrapperOnlyWidgetRenderer<T> {

  public AbstractMenuLinksWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public List<HtmlPart> renderChildren() {
    final MenuTitleBarWidget menuTitleBar = getWidget().getChild(MenuTitleBarWidget.class);
    // With a title bar, every other child is skipped and the single-part list returned is
    // immutable.
    return menuTitleBar != null ?
ImmutableList.of(getContext().renderWidget(menuTitleBar)) :
        super.renderChildren();
  }
}

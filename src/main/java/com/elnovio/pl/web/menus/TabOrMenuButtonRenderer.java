/*
 * Shared base for tab and menu button renderers; it decides whether a click runs the widget's
 * action or toggles its submenu.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuContainer;

import java.util.Optional;

public abstract class TabOrMenuButtonRenderer<T extends ActionWidget<?> & MenuContainer & IMinimizableWidgetWithIcon> extends MenuContainerRenderer<T> {

  public TabOrMenuButtonRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  /**
   * No click action when a click toggles the sub-menu.
   */
  @Override
  protected Optional<String> getClickAction() {
    return isClickToggleSubMenu() ? Optional.empty() : super.getClickAction();
  }

  @Override
  protected boolean isClickToggleSubMenu() {
    // True only when there is a submenu and either no action listener or a disabled action. For
    // example, a tab with a listener and an enabled action keeps its click action even if it has a
    // submenu.
    return (getWidget().getActionListener() == null || !getWidget().isActionEnabled()) && getWidget().hasSubMenu();
  }
}

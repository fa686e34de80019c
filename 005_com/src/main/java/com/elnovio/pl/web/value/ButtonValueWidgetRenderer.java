/*
 * Renders a button value widget as a menu container labelled with the widget's current value as a
 * string. When the widget has a submenu but no action listener, a click toggles the submenu
 * instead of firing an action, and submenus open below the button.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.menus.MenuContainerRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public class ButtonValueWidgetRenderer<T extends ButtonValueWidget<?>> extends MenuContainerRenderer<T> {

  /**
   * Each renderer gets one helper, bound to this instance.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public ButtonValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected boolean renderSubMenuBelowParent() {
    return true;
  }

  @Override
  protected Optional<String> getLabel() {
    return Optional.ofNullable(getWidget().getCurrentValueAsString());
  }

  @Override
  protected Optional<ActionWidgetRenderHelper> getActionHelper() {
    return Optional.of(_actionHelper);
  }

  @Override
  protected Optional<String> getClickAction() {
    return isClickToggleSubMenu() ? Optional.empty() : super.getClickAction();
  }

  @Override
  protected boolean isClickToggleSubMenu() {
    return getWidget().getActionListener() == null && getWidget().hasSubMenu();
  }
}

/*
 * Renders the actions menu as a top-level menu whose click toggles its sub-menu instead of running
 * an action, with a label taken from a fixed display key. The widget's shouldRenderChildren drives
 * several answers: whether the item renders at all, whether it is disabled and whether it reports
 * children. A CSS disabled class is added separately when eagerly generated children are all
 * invisible in the current render context.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;

import java.util.Optional;

/**
 * The concrete PCF renderer responsible for rendering a MenuActionsWidget.
 */
public class MenuActionsWidgetRenderer<T extends MenuActionsWidget<?>> extends MenuContainerRenderer<T> {

  public MenuActionsWidgetRenderer(final RenderContext context, final T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<String> getClickAction() {
    return Optional.empty();
  }

  @Override
  protected boolean isClickToggleSubMenu() {
    return true;
  }

  @Override
  protected boolean shouldRenderThisItem() {
    // When this is false, the inherited render() returns HtmlPart.EMPTY and nothing is drawn.
    return getWidget().shouldRenderChildren();
  }

  @Override
  protected boolean hasChildren() {
    // Both checks must pass, so a hidden widget reports no children; through shortcutOpensSubMenu
    // this also stops the shortcut from opening a sub-menu.
    return super.hasChildren() && getWidget().shouldRenderChildren();
  }

  @Override
  protected boolean isDisabled() {
    return !getWidget().shouldRenderChildren();
  }

  @Override
  protected Optional<String> getLabel() {
    return Optional.of(DisplayKey.get("Java.MenuActions.Actions"));
  }

  @Override
  protected Optional<NestedTemplate> getHtmlLabel() {
    // A disabled menu gets no HTML label, so shortcut-key markup is only built for a menu that has
    // content.
    if (isDisabled()) {
      return Optional.empty();
    }
    // getLabel here always returns a present value, so get() cannot throw.
    final String label = getLabel().get();
    return ActionWidgetRenderHelper.getShortcutKeyLabelHtml(getContext(), label, this);
  }

  @Override
  protected void buildExtraElementCssClasses(final CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    final Widget widget = getWidget();
    final RenderContext renderContext = getContext();
    // gw-disabled is added only when children are generated eagerly and none is visible in this
    // render context; with deferred generation the check is skipped. A menu whose children are all
    // invisible can therefore carry the class while isDisabled still returns false.
    if (!widget.isDeferGeneratingChildren() &&
            !widget.hasChildrenByCriteria(child ->
                    child instanceof Widget &&
                            ((Widget) child).isWidgetVisible(true,
                                    renderContext,
                                    null))) {
      cssBuilder.addClass("gw-disabled");
    }
  }

  @Override
  protected void buildExtraElementAttributes(final HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    // Tags the element with the Actions menu group attribute.
    MenuItems.MenuGroup.Actions.addAttribute(attrBuilder);
  }

  @Override
  protected boolean renderSubMenuBelowParent() {
    // The sub-menu is not placed below its parent item.
    return false;
  }
}

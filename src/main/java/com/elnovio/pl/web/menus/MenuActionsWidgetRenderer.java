/*
 * Renders the Actions menu as a top-level button with the fixed localized Actions label, whose
 * submenu opens by click toggling rather than by a click action. Whether the item and its children
 * render depends on MenuActionsWidget.shouldRenderChildren. The disabled state depends on whether
 * any child widget is visible. When the menu is enabled, the label carries shortcut-key markup and
 * the element gets a data-gw-shortcut attribute, so the shortcut opens the menu.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class MenuActionsWidgetRenderer<T extends MenuActionsWidget<?>> extends MenuContainerRenderer<T> {

  public MenuActionsWidgetRenderer( RenderContext cxt, T widget ) {
    super( cxt, widget );
  }

  @Override
  protected Optional<String> getClickAction() {
    // No click action of its own; clicking only toggles the submenu.
    return Optional.empty();
  }

  @Override
  protected boolean isClickToggleSubMenu() {
    return true;
  }

  @Override
  protected boolean shouldRenderThisItem() {
    return getWidget().shouldRenderChildren();
  }

  @Override
  protected boolean hasChildren() {
    // Both the inherited child check and the widget's own rule must hold, so an invisible widget
    // reports no children.
    return super.hasChildren() && getWidget().shouldRenderChildren();
  }

  @Override
  protected boolean isDisabled() {
    Widget<?> widget = getWidget();
    // Deferred children count as enabled because they do not exist yet. Otherwise the menu is
    // disabled unless some Widget child is visible in this context.
    return !widget.isDeferGeneratingChildren() && !widget.hasChildrenByCriteria( child -> child instanceof Widget && ((Widget<?>)child).isWidgetVisible( true, getContext(), null ) );
  }

  @Override
  protected Optional<String> getLabel() {
    return Optional.of( DisplayKey.get( "Java.MenuActions.Actions" ) );
  }

  @Override
  protected Optional<NestedTemplate> getHtmlLabel() {
    // Disabled menus get no HTML label, so no shortcut-key markup is shown for them.
    if( isDisabled() ) {
      return Optional.empty();
    }

    // getLabel in this class always returns a present value.
    String label = getLabel().get();
    return ActionWidgetRenderHelper.getShortcutKeyLabelHtml( getContext(), label, this );
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder)
  {
    super.buildExtraElementAttributes(attrBuilder);
    MenuItems.MenuGroup.Actions.addAttribute(attrBuilder);
    // The shortcut attribute is added only when the widget has a shortcut and the menu is enabled.
    getWidget().getShortcut( getContext() ).ifPresent(
      (shorcut) -> {
        if( !isDisabled() ) {
          attrBuilder.addAttribute( "data-gw-shortcut", getShortcutAttributeValue( shorcut.getKey() ) );
        }
      }
    );
  }

  @Override
  public Shortcut.ShortcutOperation getShortcutOpType() {
    return Shortcut.ShortcutOperation.OPEN_MENU;
  }

  @Override
  protected boolean renderSubMenuBelowParent() {
    return false;
  }
  
  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // Exposed as a button labelled with the same Actions text as the visible label.
    return Optional.of( AriaInfo.create().with( AriaInfoKey.ROLE, AriaRole.button )
        .withOptional( AriaInfoKey.LABEL, getLabel() ) );
  }
}

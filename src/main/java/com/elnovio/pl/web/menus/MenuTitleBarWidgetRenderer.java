/*
 * Renders a menu title bar as a menu item whose submenu is made of its siblings. At construction
 * it collects every Widget under the same parent except the title bar itself, but only when the
 * widget's visible expression is true, and otherwise an empty list. The title supplies the label
 * and no HTML label is given. The item acts as an always-enabled toggle that starts expanded,
 * opens on click rather than hover, has static menus and shows its submenu below itself.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Optional;

public class MenuTitleBarWidgetRenderer<T extends MenuTitleBarWidget<?>> extends MenuItemWidgetRenderer<T> {

  private final List<Widget> _children;
  public MenuTitleBarWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
    if (isWidgetVisibleExpressionTrue()) {
      // The cast selects the criteria overload for the lambda. The identity check keeps the title
      // bar from listing itself among its own children.
      _children = widget.getParent().getChildren( (PCFElementByClassCriteria) e -> e != widget && e instanceof Widget );
    } else
    {
      _children = ImmutableList.of();
    }
  }

  @Override
  protected boolean renderSubMenuBelowParent() {
    return true;
  }

  @Override
  public List<HtmlPart> renderChildren() {
    return renderWidgetsOfType( _children, Widget.class );
  }

  /**
   * This replaces the cached, flattening-aware check in MenuItemWidgetRenderer with the sibling
   * list collected in the constructor.
   */
  @Override
  protected boolean hasChildren() {
    return !_children.isEmpty();
  }


  @Override
  protected Optional<String> getLabel() {
    // A null title gives an empty label, so the item then renders only if it has a sub-label.
    return Optional.ofNullable( getWidget().getTitle() );
  }

  @Override
  protected Optional<String> getClickAction() {
    // isClickToggleSubMenu always returns true here, so this always yields an empty click action.
    return isClickToggleSubMenu() ? Optional.empty() : super.getClickAction();
  }

  @Override
  protected Optional<NestedTemplate> getHtmlLabel() {
    return Optional.empty();
  }
  @Override
  protected boolean isClickToggleSubMenu() {
    return true;
  }

  @Override
  protected boolean isDisabled() {
    return false;
  }

  @Override
  protected boolean isOpenOnHover() {
    return false;
  }

  @Override
  protected boolean hasStaticMenus() {
    return true;
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addClass( "gw-isToggle" );
  }

  @Override
  protected boolean shouldStartExpanded() {
    return true;
  }
}

/*
 * Renders a title bar as a toggle item whose submenu holds the other widgets of its parent, not
 * children of its own. That sibling list is captured once in the constructor. If the widget's
 * visible expression is false, the list is empty, so hasChildren is false. The title bar is never
 * disabled and never opens on hover. Its submenu appears below it and starts expanded, and a click
 * toggles the submenu instead of running an action.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Optional;

/**
 * Renders a title bar whose sub menu contains the sibling widgets sharing the same parent.
 */
public class MenuTitleBarWidgetRenderer<T extends MenuTitleBarWidget<?>> extends MenuItemWidgetRenderer<T>
{
  private final List<Widget> _children;

  public MenuTitleBarWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
    if ( isWidgetVisibleExpressionTrue() ) {
      // The filter leaves out the title bar itself and anything that is not a Widget. Later
      // changes to the parent's children are not seen, because this is a one-time snapshot.
      _children = widget.getParent().getChildren( ( PCFElementByClassCriteria ) e -> e != widget && e instanceof Widget );
    }
    else {
      _children = ImmutableList.of();
    }
  }

  @Override
  protected boolean renderSubMenuBelowParent( )
  {
    return true;
  }

  @Override
  public List<HtmlPart> renderChildren() {
    return renderWidgetsOfType( _children, Widget.class );
  }

  @Override
  protected boolean hasChildren()
  {
    return ! _children.isEmpty();
  }

  @Override
  protected Optional<String> getLabel()
  {
    // MenuTitleBarWidget.getTitle gives an empty string when no title is configured; ofNullable
    // still guards against a null result.
    return Optional.ofNullable( getWidget().getTitle() );
  }

  @Override
  protected Optional<String> getClickAction()
  {
    // isClickToggleSubMenu always returns true here, so this is always empty and no click action
    // string is produced.
    return isClickToggleSubMenu() ? Optional.empty() : super.getClickAction();
  }

  @Override
  protected boolean isClickToggleSubMenu()
  {
    return true;
  }

  @Override
  protected boolean isDisabled()
  {
    return false;
  }

  @Override
  protected boolean isOpenOnHover()
  {
    return false;
  }

  @Override
  protected boolean hasStaticMenus()
  {
    return true;
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    // Added after the superclass classes, so the toggle marker is always part of the element's
    // classes.
    cssBuilder.addClass( "gw-isToggle" );
  }

  @Override
  protected boolean shouldStartExpanded() {
    return true;
  }
}

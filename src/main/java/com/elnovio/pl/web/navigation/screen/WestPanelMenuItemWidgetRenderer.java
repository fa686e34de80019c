/*
 * Adapts menu item rendering to the west panel. Submenus render below their parent and are static.
 * Items never open on hover and never use an expand divider. An active item starts expanded and
 * carries aria-current="page". The superclass's active state is computed once and then reused for
 * the life of the renderer.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuItemWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;

import java.util.Optional;

public class WestPanelMenuItemWidgetRenderer<T extends MenuItemWidget<?>>
    extends MenuItemWidgetRenderer<T>
{
  /**
   * Null means not yet computed; isActive stores the superclass result here on its first call.
   */
  private Boolean _isActive = null;

  public WestPanelMenuItemWidgetRenderer(RenderContext context, T widget) {
    super(context, widget, true);
  }


  @Override
  public boolean renderSubMenuBelowParent()
  {
    return true;
  }

  @Override
  public boolean hasStaticMenus() {
    return true;
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder)
  {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass("gw-WestPanelMenuItem");
    // Nested items without their own icon get a bullet icon class; top-level items never do.
    cssBuilder.addConditionalClass(!isTopLevelMenu() && !getWidget().hasIcon(), "gw-useBulletIcon");
  }

  @Override
  protected boolean shouldStartExpanded()
  {
    // An active item is always expanded; otherwise the superclass decides.
    if (isActive()) {
      return true;
    }
    return super.shouldStartExpanded();
  }

  @Override
  protected boolean isActive()
  {
    if (_isActive == null) {
      _isActive = super.isActive();
    }
    return _isActive;
  }

  /**
   * Value given to the ARIA current key in defaultAriaInfo when the item is active.
   */
  protected String getAriaCurrentString() {
    return "page";
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    // The West Panel doesn't highlight the currently open menu. But we do want to use aria-current="page" to an item if it is active.

    AriaInfo info = AriaInfo.create();
    if (isActive()) {
      info = info.with(AriaInfoKey.CURRENT, getAriaCurrentString());
    }
    // An info object is always returned, but it is empty for inactive items.
    return Optional.of(info);
  }

  @Override
  public boolean isOpenOnHover()
  {
    // No opening a MenuItem on hover here.
    return false;
  }

  @Override
  protected boolean isNeverUseExpandDivider() {
    return true;
  }

}

package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuItemWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renderer for {@link com.elnovio.pl.web.menus.MenuItemWidget}s in the west panel.
 */
public class WestPanelMenuItemWidgetRenderer<T extends MenuItemWidget<?>> extends MenuItemWidgetRenderer<T> {

  /**
   * Constructor.
   *
   * @param context the current render context
   * @param widget the wrapped widget
   */
  public WestPanelMenuItemWidgetRenderer(RenderContext context, T widget) {
    super(context, widget, true);
  }

  /**
   * {@inheritDoc}
   *
   * In the west panel, sub-menu items are always rendered below their parent.
   */
  @Override
  public boolean renderSubMenuBelowParent() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasStaticMenus() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass("gw-WestPanelMenuItem");
    // The bullet class goes only on non-top-level items without an icon. Top-level items never get
    // it.
    cssBuilder.addConditionalClass(!isTopLevelMenu() && !getWidget().hasIcon(), "gw-useBulletIcon");
  }

  /**
   * Should be no sub-menus on hover
   * {@inheritDoc}
   */
  @Override
  public boolean isOpenOnHover() {
    return false;
  }

  @Override
  protected boolean isNeverUseExpandDivider() {
    // Menu items in the west panel never use the expand divider.
    return true;
  }

}

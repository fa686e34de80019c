/*
 * Renders the tab bar as two holders: one for the tabs, and an icon area with a more-options menu,
 * the unsaved-work link and a settings menu. It takes the children rendered by the superclass,
 * minus the system alert bar, and sorts each part into a holder by its render id. Parts whose id
 * contains "TabBarLink" become entries of the settings submenu, except the unsaved-work link,
 * which goes to the icon area. The whole bar carries the ARIA navigation role.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.panel.SystemAlertBarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Renderer for top most wrapper menu bar
 */
public class TabBarWidgetRenderer<T extends TabBarWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IIconRendererMixin, IStyleTagRenderer  {
  /**
   * Frozen once and shared by every renderer instance, since it does not depend on the widget.
   */
  private static final AriaInfo ARIA_INFO = AriaInfo.create().with(AriaInfoKey.ROLE, AriaRole.navigation).freeze();

  public TabBarWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag() {
    return "TabBarWidget";
  }

  @Override
  public List<HtmlPart> renderChildren() {
    List<HtmlPart> parts = super.renderChildren();

    // create the more-options menu icon
    HtmlPart hamburger = MenuItems.builder("TabBarWidget--more-options")
                             .asTopLevel()
                             .withClickToggleSubMenu()
                             .withOpenOnHover()
                             .withIconHTML(getEmptyIconHtml())
                             .withHiddenLabel()
                             .withAriaLabel(DisplayKey.get("Web.Aria.Label.MoreOptions"))
                             .withAriaRole(AriaRole.button)
                             .withMenuGroup(MenuItems.MenuGroup.TabBar)
                             .hasSubMenuItems()
                             .withSubMenuItemsBelow()
                             .render(getContext());

    // The icon holder keeps insertion order: more-options first, then the unsaved-work link if
    // present, then the settings menu added after the loop.
    List<HtmlPart> iconHolderChildren = Lists.newArrayList(hamburger);
    List<HtmlPart> tabHolderChildren = Lists.newArrayList();
    List<HtmlPart> gearChildren = Lists.newArrayList();

    for (HtmlPart part : parts) {
      String renderId = part.getRenderId();
      if (renderId == null) {
        // Parts without a render id cannot be classified, so they are dropped from the bar.
        continue;
      }

      // the unsaved work link goes with the icons, other links go into the settings menu
      if (renderId.equals("TabBar-UnsavedWorkTabBarLink")) {
        iconHolderChildren.add(part);
      }
      else if (renderId.contains("TabBarLink")) {
        gearChildren.add(part);
      }
      else {
        tabHolderChildren.add(part);
      }
    }

    // Built after the loop because it needs the collected settings links as its submenu items; it
    // is rendered even when none were found.
    HtmlPart gear = MenuItems.builder("gw-TabBarWidget--settings")
                        .asTopLevel()
                        .withClickToggleSubMenu()
                        .withOpenOnHover()
                        .withIconHTML(getEmptyIconHtml())
                        .withHiddenLabel()
                        .withToolTip(DisplayKey.get("Web.Component.TabBar.Settings"))
                        .withMenuGroup(MenuItems.MenuGroup.TabBar)
                        .hasSubMenuItems()
                        .withSubMenuItemsBelow()
                        .withAriaLabel(DisplayKey.get("Web.Aria.Label.SettingsButton"))
                        .withAriaRole(AriaRole.button)
                        .render(getContext(), gearChildren);
    iconHolderChildren.add(gear);

    // The tab holder comes first and the icon holder second.
    return ImmutableList.of(renderConstantTemplateWithChildren("menu/TabBarTabHolder", tabHolderChildren),
                            renderConstantTemplateWithChildren("menu/TabBarIconHolder", iconHolderChildren)
    );
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // the system alert bar is not rendered among the tab bar's children
    return child -> !(child instanceof SystemAlertBarWidget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of(ARIA_INFO);
  }

}

/*
 * Sorts the tab bar's rendered child parts by render id into two holders. The tab holder receives
 * the ordinary tabs. The icon holder receives a more-options menu, the unsaved-work link and a
 * settings gear menu that wraps the other TabBarLink parts. The system alert bar widget is
 * excluded from child rendering entirely.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.panel.SystemAlertBarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.function.Predicate;

public class TabBarWidgetRenderer<T extends TabBarWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IIconRendererMixin, IStyleContainerRenderer {

  public TabBarWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag() {
    return "TabBarWidget";
  }

  @Override
  public List<HtmlPart> renderChildren() {
    List<HtmlPart> superHtmlParts = super.renderChildren();

    // Build drop down menu
    HtmlPart hamburger = MenuItems.builder("TabBarWidget--more-options")
        .asTopLevel()
        .withClickToggleSubMenu()
        .withOpenOnHover().withIconHTML(getEmptyIconHtml())
        .withHiddenLabel()
        .withMenuGroup(MenuItems.MenuGroup.TabBar)
        .hasSubMenuItems()
        .withSubMenuItemsBelow()
        .render(getContext());

    // Order in the icon holder is fixed: the more-options menu first, then any unsaved-work link,
    // then the settings gear appended after the loop.
    List<HtmlPart> iconHolderChildren = Lists.newArrayList(hamburger);
    List<HtmlPart> tabHolderChildren = Lists.newArrayList();
    List<HtmlPart> gearChildren = Lists.newArrayList();

    for (HtmlPart part : superHtmlParts) {
      String renderId = part.getRenderId();
      // Parts without a render id are dropped rather than placed in either holder.
      if (renderId == null) {
        continue;
      }
      // The exact match must come before the contains test, because this id also contains
      // TabBarLink and would otherwise land in the gear menu. For example, an id ending in
      // LogoutTabBarLink goes to the gear, and an id with no TabBarLink goes to the tab holder.
      if (renderId.equals("TabBar-UnsavedWorkTabBarLink")) {
        iconHolderChildren.add(part);
      } else if (renderId.contains("TabBarLink")) {
        gearChildren.add(part);
      } else {
        tabHolderChildren.add(part);
      }
    }

    HtmlPart gear = MenuItems.builder("gw-TabBarWidget--settings")
        .asTopLevel()
        .withClickToggleSubMenu()
        .withOpenOnHover()
        .withIconHTML(getEmptyIconHtml())
        .withHiddenLabel()
        .withMenuGroup(MenuItems.MenuGroup.TabBar)
        .hasSubMenuItems()
        .withSubMenuItemsBelow()
        .render(getContext(), gearChildren);

    iconHolderChildren.add(gear);

    return ImmutableList.of(
        renderConstantTemplateWithChildren("menu/TabBarTabHolder", tabHolderChildren),
        renderConstantTemplateWithChildren("menu/TabBarIconHolder", iconHolderChildren)
    );
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // Keeps the system alert bar out of both the tab holder and the icon holder.
    return child -> !(child instanceof SystemAlertBarWidget);
  }
}

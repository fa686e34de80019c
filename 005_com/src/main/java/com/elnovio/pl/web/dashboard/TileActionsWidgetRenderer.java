/*
 * Renders a tile's action children. It renders nothing when none are visible, and the single
 * action's own markup when exactly one is visible. Otherwise it builds a top-level dropdown menu
 * that holds every visible action. The dropdown label is the widget's configured label, or a
 * localized default when that label is null or empty.
 */
package com.elnovio.pl.web.dashboard;

import com.google.common.base.Strings;
import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;

import java.util.List;

public class TileActionsWidgetRenderer<T extends TileActionsWidget<?>>
    extends WidgetRendererBase<T> {

  public TileActionsWidgetRenderer(RenderContext renderContext, T widget) {
    super(renderContext, widget);
  }

  @Override
  public HtmlPart render() {
    List<TileActionWidget> visibleTileActions =
        ((TileActionsWidget) getWidget()).getVisibleActionChildren();
    if (visibleTileActions.size() == 0) {
      return HtmlPart.EMPTY;
    }
    // With exactly one visible action no menu wrapper is built. For example, two visible actions
    // go to renderWithSubMenu and appear as submenu items under the dropdown label.
    return visibleTileActions.size() == 1
        ? renderWithoutSubMenu(visibleTileActions)
        : renderWithSubMenu(visibleTileActions);
  }

  private HtmlPart renderWithoutSubMenu(List<TileActionWidget> tileActions) {
    TileActionWidget tileActionWidget = tileActions.get(0);
    return getContext().renderWidget(tileActionWidget);
  }

  private HtmlPart renderWithSubMenu(List<TileActionWidget> tileActions) {
    // Builds a top-level menu item whose submenu opens below it on click. Each action is rendered
    // as a Widget and passed in as a submenu item.
    MenuItems.MenuItemBuilder builder = MenuItems.builder(this);
    return builder
        .asTopLevel()
        .hasSubMenuItems()
        .withSubMenuItemsBelow()
        .withClickToggleSubMenu()
        .withLabel(getDropdownLabel())
        .render(getContext(), renderWidgetsOfType(tileActions, Widget.class));
  }

  /**
   * @return The widgets dropdown button label. If the configuration specifies that there is no
   *     dropdown label, it uses the default label for multiple items.
   */
  protected final String getDropdownLabel() {
    String dropdownLabel = ((TileActionsWidget) getWidget()).getDropdownButtonLabel();
    return Strings.isNullOrEmpty(dropdownLabel)
        ? DisplayKey.get("Java.TileActionsWidget.DefaultLabel.MutipleItems")
        : dropdownLabel;
  }
}

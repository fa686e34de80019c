/*
 * Renders a tile's visible actions as an ARIA menu, with the markup depending on how many actions
 * are visible. With none it renders nothing. With one it marks that action as the only action and
 * renders it directly. With two or more it builds a top-level dropdown that toggles on click and
 * holds all the rendered actions.
 */
package com.elnovio.pl.web.dashboard;

import com.google.common.base.Strings;
import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;

public class TileActionsWidgetRenderer<T extends TileActionsWidget<?>> extends WidgetRendererBase<T> {
  public TileActionsWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.menu);
  }

  @Override
  public HtmlPart render() {
    List<TileActionWidget> visibleTileActions = getWidget().getVisibleActionChildren();
    // No visible actions gives HtmlPart.EMPTY, so no menu markup is produced.
    if (visibleTileActions.size() == 0) {
      return HtmlPart.EMPTY;
    } else {
      // For example, one visible action renders a single button, while three render a dropdown
      // holding three items.
      return visibleTileActions.size() == 1 ?
          renderWithoutSubMenu(visibleTileActions) :
          renderWithSubMenu(visibleTileActions);
    }
  }

  private HtmlPart renderWithoutSubMenu(List<TileActionWidget> tileActions) {
    TileActionWidget tileActionWidget = tileActions.get(0);
    // Must run before renderWidget, because TileActionWidgetRenderer reads this flag to choose the
    // button role.
    tileActionWidget.asOnlyAction();
    return getContext().renderWidget(tileActionWidget);
  }

  private HtmlPart renderWithSubMenu(List<TileActionWidget> tileActions) {
    MenuItems.MenuItemBuilder builder = MenuItems.builder(this);
    // The dropdown sits at the top level, opens its sub-items below and toggles on click. The tile
    // actions are rendered as plain widgets to form those items.
    return builder.asTopLevel().
        hasSubMenuItems().
        withSubMenuItemsBelow().
        withClickToggleSubMenu().
        withLabel(getDropdownLabel()).
        render(getContext(), renderWidgetsOfType(tileActions, Widget.class));

  }

  protected final String getDropdownLabel() {
    String dropdownLabel = getWidget().getDropdownButtonLabel();
    // A null or empty configured label falls back to the display key for multiple items.
    return Strings.isNullOrEmpty(dropdownLabel) ? DisplayKey.get("Java.TileActionsWidget.DefaultLabel.MutipleItems") : dropdownLabel;
  }
}

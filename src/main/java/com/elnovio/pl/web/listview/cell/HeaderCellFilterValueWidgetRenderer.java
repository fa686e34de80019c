/*
 * Renders the header filter as a submenu item labelled from a display key. Its children are one
 * menu item per selectable option, plus a hidden input carrying the current value. Options and the
 * selected key are computed once in the constructor, and only when the widget has visible content;
 * otherwise both are empty. Each option's click spec names the render id and option key for the
 * client-side gwListView.filter action. The item is disabled while the location is in edit mode.
 */
package com.elnovio.pl.web.listview.cell;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.menus.MenuItemRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.RangeValueOption;
import com.elnovio.pl.web.widget.MenuItems;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class HeaderCellFilterValueWidgetRenderer<T extends HeaderCellFilterValueWidget<?>> extends MenuItemRenderer<T> {
  private final List<RangeValueOption> _options;
  private final String _selectedKey;

  public HeaderCellFilterValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);

    if(hasVisibleContent()) {
      // Options flagged as non-selected are dropped, so the menu lists only real choices.
      _options = widget.getCurrentOptionList().stream().filter(op -> !op.isNonSelected()).collect(Collectors.toList());
      // Takes the first option the widget reports as selected, or null when none is.
      _selectedKey = _options.stream().filter(op -> widget.isSelected(op.getKey())).map(RangeValueOption::getKey).findFirst().orElse(null);
    } else {
      _options = ImmutableList.of();
      _selectedKey = null;
    }
  }

  @Override
  public HtmlPart render() {
    return renderAsMenuItem();
  }

  @Override
  protected boolean hasChildren() {
    // Always true, because the hidden input is added even when there are no options.
    return true;
  }

  @Override
  protected Optional<String> getLabel() {
    return Optional.of(DisplayKey.get("Web.Component.ListView.Filters"));
  }

  @Override
  protected boolean isTopLevelMenu() {
    return false;
  }

  @Override
  protected boolean isDisabled() {
    return getWidget().getLocation().isInEditMode();
  }

  @Override
  protected Optional<String> getClickAction() {
    return Optional.empty();
  }

  @Override
  public List<HtmlPart> renderChildren() {
    List<HtmlPart> children = _options.stream().map(this::getMenuItemForOption).collect(Collectors.toList());
    // The hidden input comes after all option items.
    children.add(buildHiddenInput());
    return children;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.empty();
  }

  private HtmlPart getMenuItemForOption(RangeValueOption op) {
    // A null selected key leaves every item unselected. The item id joins the render id and option
    // key with an underscore.
    boolean selected = _selectedKey != null && op.getKey().equals(_selectedKey);
    return MenuItems.builder(getRenderId() + "_" + op.getKey())
            .withSelection(selected)
            .withLabel(op.getLabel(getWidget()))
            .withClickSpec(getClickSpec(op))
            .render(getContext());
  }

  private String getClickSpec(RangeValueOption op) {
    // The handler receives the render id and the option key as id: and opKey: arguments.
    return "gwListView.filter id:" + getRenderId() + " opKey:" + op.getKey();
  }

  private HtmlPart buildHiddenInput() {
    HtmlTemplate.Model model = getTemplateModel("listview/HeaderCellFilterInput");
    model.put("renderId", getRenderId());
    // Carries the widget's current value as a string, so the hidden input reflects the active
    // filter.
    model.put("value", getWidget().getCurrentValueAsString());
    return HtmlPart.createFromTemplateModelNoId(model);
  }

  @Override
  protected boolean renderSubMenuBelowParent() {
    return false;
  }
}

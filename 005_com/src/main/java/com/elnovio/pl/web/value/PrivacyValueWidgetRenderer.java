/*
 * Renders a privacy text widget with its own editable template, a model flag telling whether a
 * value is stored, and, while editable, a drop menu of two localized items. Both items share one
 * client click action keyed by the widget's render id. The same value check decides the model flag
 * and whether the menu shows, so the two always agree for one render.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.CaseFormat;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PrivacyValueWidgetRenderer<T extends TextValueWidget<?>> extends TextValueWidgetRenderer<T> {

  public PrivacyValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest() {
    return false;
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditablePrivacyValueWidget";
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model) {
    super.populateEditableValueModel(model);
    boolean containsEncryptedValue = containsEncryptedValue();
    // The template gets true whenever any non-empty unformatted value exists.
    model.put("encrypted", containsEncryptedValue);
  }

  @Override
  public List<HtmlPart> renderChildren() {
    if (!shouldRenderChildren()) {
      return ImmutableList.of();
    }
    return ImmutableList.of(
        renderDropMenu());
  }

  @Override
  protected boolean shouldRenderChildren() {
    // The drop menu is the only child, so it exists only for editable widgets.
    return getWidget().isEditable(null);
  }

  private boolean containsEncryptedValue() {
    String currentValue = getUnformattedValue();
    return currentValue != null && !currentValue.equals("");
  }

  private HtmlPart renderDropMenu() {
    String dropMenuWrapperClass = "gw-PrivacyValueWidget--dropMenu";
    boolean isWidgetAvailable = getWidget().isAvailable();
    // The menu is still rendered when empty or unavailable, but carries the hidden class; both
    // conditions must hold for an empty visibility class.
    String dropMenuVisibilityClass = containsEncryptedValue() && isWidgetAvailable ? "" : "gw-hidden";
    return MenuItems.builder(dropMenuRenderId())
        .withOuterClasses(dropMenuWrapperClass, dropMenuVisibilityClass)
        .asTopLevel()
        .hasSubMenuItems()
        .withSubMenuItemsBelow()
        .render(getContext(), renderDropMenuItems());
  }

  private List<HtmlPart> renderDropMenuItems() {
    Stream<String> dropMenuItems = Stream.of(
        DisplayKey.get("Web.PrivacyValueWidgetRenderer.Delete"),
        DisplayKey.get("Web.PrivacyValueWidgetRenderer.New"));
    return dropMenuItems
        .map(this::renderDropMenuItemWithLabel)
        .collect(Collectors.toList());
  }

  private HtmlPart renderDropMenuItemWithLabel(String label) {
    // The label is lowercased and spaces become hyphens before converting to camel case, so a
    // label "Add New" becomes "add-new" and then "addNew".
    String itemId = CaseFormat.LOWER_HYPHEN.to(CaseFormat.LOWER_CAMEL, label.toLowerCase().replace(" ", "-"));
    return MenuItems.builder(dropMenuRenderId() + Widget.ID_SEPARATOR + itemId)
        .withClickSpec(dropMenuItemClickAction())
        .withLabel(label)
        .render(getContext());
  }

  private String dropMenuRenderId() {
    return getRenderId() + "-dropMenu";
  }

  private String dropMenuItemClickAction() {
    // Every menu item gets this same action, whichever label it shows.
    return "gwPrivacy.clearEncrypted id:" + getRenderId() + "";
  }
}

/*
 * Renders a header cell value widget that has no content of its own. It uses the shared header
 * value template, and no wrapper template can be added. The element is marked as a menu-group
 * header, with draggable and hideable state exposed as CSS classes and the draggable state also
 * passed to the template as a model flag.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class EmptyHeaderCellValueWidgetRenderer<T extends EmptyHeaderCellValueWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer {
  /**
   * Same template path as the header cell value widget, so empty and populated headers share
   * markup.
   */
  private static String TEMPLATE_FILE = "value/HeaderCellValueWidget";

  public EmptyHeaderCellValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag() {
    return "EmptyHeaderCellValueWidget";
  }

  @Override
  protected String getTemplatePath() {
    return TEMPLATE_FILE;
  }

  @Override
  final protected Optional<String> getWrapperTemplateName() {
    return Optional.empty();
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);

    cssBuilder
      .addConditionalClass(isDraggable(), "gw-draggable")
      .addConditionalClass(getWidget().isHideable(), "gw-hideable");
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.empty();
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    // Tags the element as a menu-group header through the shared MenuItems attribute helper.
    MenuItems.MenuGroup.Header.addAttribute(attrBuilder);
  }

  public boolean isDraggable() {
    return getWidget().isDraggable();
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    // The outer element's classes, styles and attributes go into the model with gw-ValueWidget
    // added before the draggable flag is set.
    addOuterElementClassesStylesAndAttributesToModel(model, "gw-ValueWidget");

    model.put("draggable", isDraggable());
  }
}

/*
 * Renders an embedded input through InputWidgetRenderer. renderChildren supplies a single part
 * built from the EmbeddedWidget template model, which the shared mixin fills.
 */
package com.elnovio.pl.web.widget;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.detailview.inputs.InputWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

public class EmbeddedInputWidgetRenderer<T extends EmbeddedInputWidget<?>> extends InputWidgetRenderer<T> implements EmbeddedWidgetRendererMixin<T>{
  public EmbeddedInputWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public List<HtmlPart> renderChildren() {
    HtmlTemplate.Model model = getTemplateModel("EmbeddedWidget");
    populateModelForEmbeddedWidget(model);
    // The part is created without an id of its own; the model already carries the render id under
    // id.
    return ImmutableList.of(HtmlPart.createFromTemplateModelNoId(model));
  }

  @Override
  protected boolean shouldWrapperHaveId() {
    return false;
  }
}

/*
 * Wraps a content input's normally rendered children in the input/ContentInput template, passing a
 * CSS class derived from the widget's alignment.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

public class ContentInputWidgetRenderer<T extends ContentInputWidget<?>>
    extends InputWidgetRenderer<T> {

  public ContentInputWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public List<HtmlPart> renderChildren() {
    HtmlTemplate.Model model = getTemplateModel("input/ContentInput");
    model.put("contentInputHAlign", getAlignmentCssClass(getWidget().getAlign()));
    // The children rendered by the parent class become the nested content of one id-less part, so
    // the returned list always holds exactly one element.
    return ImmutableList.of(
        HtmlPart.createFromTemplateModelNoId(model,
            super.renderChildren()));
  }

}

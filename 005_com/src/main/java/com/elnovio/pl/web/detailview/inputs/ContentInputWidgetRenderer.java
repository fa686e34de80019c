/*
 * Wraps the child HTML from the base input renderer in the "input/ContentInput" constant template.
 * It returns that as the single rendered part, so a content input always yields a one-element
 * list.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

public class ContentInputWidgetRenderer<T extends ContentInputWidget<?>> extends InputWidgetRenderer<T> {

  public ContentInputWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public List<HtmlPart> renderChildren() {
    return ImmutableList.of(renderConstantTemplateWithChildren("input/ContentInput", super.renderChildren()));
  }
}

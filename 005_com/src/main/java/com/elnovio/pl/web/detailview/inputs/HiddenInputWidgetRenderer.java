/*
 * Renders a hidden input through the wrapper-only renderer. It adds to the element a data-gw-label
 * attribute carrying the widget's label, and the gw-hidden CSS class. Both hooks call the
 * superclass first, so inherited attributes and classes are kept and these are appended.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class HiddenInputWidgetRenderer<T extends HiddenInputWidget<?>> extends WrapperOnlyWidgetRenderer<T> {
  public HiddenInputWidgetRenderer(final RenderContext context, final T widget) {
    super(context, widget);
  }

  @Override
  protected void buildExtraElementAttributes(final HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    attrBuilder.addAttribute("data-gw-label", getWidget().getLabel());
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass("gw-hidden");
  }
}

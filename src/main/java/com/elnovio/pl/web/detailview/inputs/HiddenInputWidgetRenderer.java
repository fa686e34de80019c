/*
 * Renders a hidden input as a wrapper element only, adding the widget's label as a data-gw-label
 * attribute and the gw-hidden CSS class, and giving it no ARIA information.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class HiddenInputWidgetRenderer<T extends HiddenInputWidget<?>>  extends WrapperOnlyWidgetRenderer<T>{

  public HiddenInputWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder ) {
    // Calling the parent first keeps its attributes; the label attribute is added on top of them.
    super.buildExtraElementAttributes(attrBuilder);
    attrBuilder.addAttribute("data-gw-label", getWidget().getLabel());
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses(cssBuilder);
    // Added after the parent's classes so the element carries them plus gw-hidden.
    cssBuilder.addClass("gw-hidden");
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    //No aria info for this component.
    return Optional.empty();
  }

}

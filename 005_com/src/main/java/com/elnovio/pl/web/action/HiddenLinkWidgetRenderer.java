/*
 * Renders a hidden link as a wrapper-only element whose output is only CSS classes and attributes.
 * The widget's style class is passed through unchanged, and gw-disabled is added when its action
 * is not enabled. gw-hidden is always added. The shared action helper then adds its action
 * attributes with the "key" argument, where the image button and link renderers pass "click".
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class HiddenLinkWidgetRenderer<T extends HiddenLinkWidget<?>> extends WrapperOnlyWidgetRenderer<T> {
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public HiddenLinkWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass(getWidget().getStyleClass());
    if (!getWidget().isActionEnabled()) {
      cssBuilder.addClass("gw-disabled");
    }
    cssBuilder.addClass("gw-hidden");
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    _actionHelper.addActionExtraAttributes(attrBuilder, "key");
  }

  /**
   * Returns true whatever the widget's enabled state or style class.
   */
  @Override
  public boolean alwaysAllowsShortcuts() {
    return true;
  }
}

/*
 * Renders one element of a system alert bar from a fixed template, putting the widget's label into
 * the model. When the widget reports its action enabled, the element gets the gw-actionable class
 * and click action attributes from an action helper. Styling and behaviour therefore switch
 * together on the same flag. No default ARIA info is supplied.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class SystemAlertBarElementWidgetRenderer<T extends SystemAlertBarElementWidget<?>> extends TemplateBasedWidgetRenderer<T> {

  /**
   * Bound to this renderer and used only to add the click action attributes.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public SystemAlertBarElementWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "SystemAlertBarElementWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    model.put("label", getWidget().getLabel());
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    // The widget's own style class is added unconditionally, before the conditional actionable
    // class.
    cssBuilder.addClass(getWidget().getStyleClass());
    cssBuilder.addConditionalClass(getWidget().isActionEnabled(), "gw-actionable");
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.empty();
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    // The same flag that adds gw-actionable is checked here, so click attributes appear only on
    // elements carrying that class.
    if (getWidget().isActionEnabled()) {
      _actionHelper.addActionExtraAttributes(attrBuilder, "click");
    }
  }
}

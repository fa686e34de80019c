/*
 * Renders one entry of a system alert bar from a template, putting its label into the model and
 * its own style class on the element. When the entry's action is enabled it also gets the
 * gw-actionable class and click-action attributes from a shared action helper. Otherwise it
 * renders without either.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class SystemAlertBarElementWidgetRenderer<T extends SystemAlertBarElementWidget<?>>
  extends TemplateBasedWidgetRenderer<T>
{
  /**
   * Built with this renderer, so the helper adds action attributes for the widget that this
   * renderer draws.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public SystemAlertBarElementWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }


  @Override
  protected String getTemplatePath() {
    return "SystemAlertBarElementWidgetTemplate";
  }


  @Override
  protected void populateModel(HtmlTemplate.Model model)
  {
    super.populateModel(model);
    model.put("label", getWidget().getLabel());
  }


  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass(getWidget().getStyleClass());
    // This isActionEnabled check matches the one in buildExtraElementAttributes, keeping the
    // actionable class and the click attributes in step.
    cssBuilder.addConditionalClass(getWidget().isActionEnabled(), "gw-actionable");
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    if (getWidget().isActionEnabled()) {
      _actionHelper.addActionExtraAttributes(attrBuilder, "click");
    }
  }
}

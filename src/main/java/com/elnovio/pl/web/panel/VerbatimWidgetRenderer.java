/*
 * Renders a verbatim widget from its template as a status region, putting only the evaluated label
 * into the model. Styling marks it as either warning or info and adds the widget's label style
 * class. The content styling tag identifies it as VerbatimWidget.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class VerbatimWidgetRenderer<T extends VerbatimWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer {
  public VerbatimWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag() {
    return "VerbatimWidget";
  }

  @Override
  protected String getTemplatePath() {
    return "VerbatimWidgetTemplate";
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    final boolean isWarning = getWidget().isWarning();
    // Exactly one of the two modifier classes is chosen from the warning flag, never both.
    cssBuilder.addClass(isWarning
        ? "gw-VerbatimWidget--warning"
        : "gw-VerbatimWidget--info");
    cssBuilder.addClass(getWidget().getLabelStyleClass());
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.status);
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    // The superclass model step is not called here, so the template receives only the label.
    model.put("label", getWidget().getLabel());
  }
}

/*
 * Renders one info-bar element from a template. The model receives the label, the value, optional
 * icon HTML and the list of value icons. When the widget's action is enabled, the root element
 * also gets click action attributes and the gw-actionable CSS class. The same isActionEnabled
 * check drives both of these.
 */
package com.elnovio.pl.web.panel;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

public class InfoBarElementWidgetRenderer<T extends InfoBarElementWidget<?>> extends
    TemplateBasedWidgetRenderer<T> implements IIconRendererMixin, IStyleContainerRenderer {

  private final ActionWidgetRenderHelper _actionHelper;

  public InfoBarElementWidgetRenderer(RenderContext renderContext, T widget) {
    super(renderContext, widget);
    _actionHelper = new ActionWidgetRenderHelper(this);
  }

  @Override
  public String getContentStylingTag() {
    return "InfoBarElementWidget";
  }

  @Override
  protected String getTemplatePath() {
    return "InfoBarElementWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);

    InfoBarElementWidget widget = getWidget();
    // Empty label or value strings are stored as null, so empty and missing values reach the
    // template the same way. The icon HTML goes in through putOptional.
    model
      .put("label", Strings.emptyToNull(widget.getLabel()))
      .put("value", Strings.emptyToNull(widget.getValue()))
      .putOptional("iconHTML", getIconHtml((IWidgetWithIcon) getWidget()))
      .put("valueIcons", widget.getValueIcons());
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    // Click handling is wired only for actionable elements; others render without action
    // attributes.
    if (getWidget().isActionEnabled()) {
      _actionHelper.addActionExtraAttributes(attrBuilder, "click");
    }
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    if (getWidget().isActionEnabled()) {
      cssBuilder.addClass("gw-actionable");
    }
  }
}

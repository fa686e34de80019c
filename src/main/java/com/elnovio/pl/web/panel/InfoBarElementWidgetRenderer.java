/*
 * Renders one info bar element from the InfoBarElementWidgetTemplate with its label, value,
 * optional icon HTML and value icons. Whether the action is enabled controls three things
 * together: the click action attributes, the "gw-actionable" CSS class and a button ARIA role.
 * Without an action the element gets none of them and no default ARIA info.
 */
package com.elnovio.pl.web.panel;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class InfoBarElementWidgetRenderer<T extends InfoBarElementWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IIconRendererMixin, IStyleTagRenderer {
  /**
   * Helper bound to this renderer that supplies the click action attributes when the action is
   * enabled.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public InfoBarElementWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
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
    // emptyToNull turns an empty label or value into null, so the template sees an empty string
    // the same as a missing one.
    model.put("label", Strings.emptyToNull(widget.getLabel()))
        .put("value", Strings.emptyToNull(widget.getValue()))
        .putOptional("iconHTML", getIconHtml((IWidgetWithIcon) getWidget()))
        .put("valueIcons", widget.getValueIcons());
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    if (getWidget().isActionEnabled()) {
      // Ties the widget action to the element's "click" event.
      _actionHelper.addActionExtraAttributes(attrBuilder, "click");
    }
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);

    if (getWidget().isActionEnabled()) {
      // Added under the same condition as the click attributes, so the class marks exactly the
      // elements that respond to clicks.
      cssBuilder.addClass("gw-actionable");
    }
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    if (getWidget().isActionEnabled()) {
      // An element that acts on click is announced as a button; otherwise it has no default role.
      return optionalAriaInfoForRole(AriaRole.button);
    } else {
      return Optional.empty();
    }
  }
}

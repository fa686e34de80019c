/*
 * Renders one performance indicator as an ARIA group from the PerformanceIndicatorTemplate.
 * populateModel adds the indicator's colour, formatted value, HTML-formatted label, optional
 * maximum label width, optional click action and badge to the template model. Badge children are
 * left out of ordinary child rendering and placed in the model explicitly. The label action comes
 * from an ActionWidgetRenderHelper bound to this renderer and is only built when the widget has an
 * action listener.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.UnescapedValue;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.BadgeWidget;
import com.elnovio.pl.web.widget.IBadgeRendererMixin;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;
import gw.api.web.color.GWColor;

import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class PerformanceIndicatorWidgetRenderer<T extends PerformanceIndicatorWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IBadgeRendererMixin<T> {
  /**
   * Bound to this renderer so the action it produces refers to the widget being rendered.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public PerformanceIndicatorWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  /**
   * The badge is rendered explicitly in populateModel, so it shouldn't be included in getChildRenderPredicate.
   *
   * @return a Predicate to identify those children of the widget that should be rendered
   */
  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    return w -> !(w instanceof BadgeWidget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.group);
  }

  @Override
  protected String getTemplatePath() {
    return "dashboard/PerformanceIndicatorTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    // The colour is dereferenced without a check, so getColor must not return null here.
    GWColor indicatorColor = getWidget().getColor();
    // The colour goes either into a CSS class or into an inline style. The template receives
    // whichever of the two is present.
    model.putOptional("cssValueColor", indicatorColor.getCssClassForWidgetRenderer("color"));
    model.putOptional("styleValueColor", indicatorColor.getInlineAttrIfNotCssOrThemeType());
    model.put("value", getWidget().getFormattedValue());
    // Wrapped as unescaped because getFormattedLabel has already escaped the text and added <br>
    // tags, which a second escape would turn into visible text.
    model.put("label", UnescapedValue.create(getFormattedLabel()));
    model.putOptional("maxLabelWidth", getWidget().getMaxLabelWidth());
    // The supplier runs only when an action listener exists, so widgets without one get no
    // labelAction entry and no action is computed.
    model.supplyConditional(getWidget().getActionListener() != null, "labelAction", this::getLabelAction);
    // The badge is rendered here rather than as a child, because getChildRenderPredicate filters
    // BadgeWidget out.
    model.putOptional("badge", getRenderedBadge(getWidget()));
  }

  private String getFormattedLabel() {
    // Replaces the two-character text backslash-n, not a real newline: "Open\nClaims" becomes
    // "Open<br>Claims". The label is HTML-escaped first. A null label yields null.
    return StringUtils.replace(StringEscapeUtils.escapeHtml(getWidget().getLabel()),"\\n", "<br>");
  }

  private HtmlAttributeBuilder getLabelAction() {
    // The click attribute carries the widget's action under its explicit id.
    return new HtmlAttributeBuilder().
        addAttribute("data-gw-click", _actionHelper.getWidgetAction(ActionWidgetRenderHelper.IdType.EXPLICIT));

  }
}

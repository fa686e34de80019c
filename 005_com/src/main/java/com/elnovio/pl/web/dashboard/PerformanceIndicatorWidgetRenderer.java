/*
 * Renders one KPI block from its template. populateModel adds the following on top of the base
 * model: the indicator colour, the formatted value, the escaped multi-line label, an optional
 * label width, an optional click action and the rendered badge. Badge children are left out of
 * normal child rendering because the badge is supplied separately through the badge mixin.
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
import com.elnovio.pl.web.widget.IWidgetWithBadge;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.color.GWColor;

import java.util.function.Predicate;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * PerformanceIndicatorWidget KPI block view component renderer
 */
public class PerformanceIndicatorWidgetRenderer<T extends PerformanceIndicatorWidget<?>> extends TemplateBasedWidgetRenderer<T>
  implements IBadgeRendererMixin<T>
{
  /**
   * Built with this renderer, so the action it produces refers to the widget being rendered.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper( this );

  public PerformanceIndicatorWidgetRenderer( RenderContext renderContext, T widget )
  {
    super( renderContext, widget );
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // Without this filter, the badge would be emitted twice: once as a child and once in the
    // "badge" model slot.
    return w -> !(w instanceof BadgeWidget);
  }

  @Override
  protected String getTemplatePath() {
    return "dashboard/PerformanceIndicatorTemplate";
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    super.populateModel(model);

    GWColor indicatorColor = getWidget().getColor();
    // Both entries are optional, so a colour can reach the template as a CSS class, as an inline
    // style, or as neither, depending on what the colour yields.
    model.putOptional("cssValueColor", indicatorColor.getCssClassForWidgetRenderer("color"));
    model.putOptional("styleValueColor", indicatorColor.getInlineAttrIfNotCssOrThemeType());

    model.put("value", getWidget().getFormattedValue());
    model.put("label", UnescapedValue.create(getFormattedLabel()));
    model.putOptional("maxLabelWidth", getWidget().getMaxLabelWidth());

    // The action attribute is built only when a listener is set, so indicators without one get no
    // click attribute.
    model.supplyConditional(getWidget().getActionListener() != null, "labelAction",
                            this::getLabelAction);

    // The double cast adapts the widget to the mixin's type parameter for getRenderedBadge.
    model.putOptional("badge", getRenderedBadge( (T)(IWidgetWithBadge)getWidget() ) );

  }

  /**
   * Supports a PerformanceIndicatorWidget's label property containing "\n" patterned values in the string.
   * @return The label value with '\n' patterns replaced by HTML line breaks "<br>"
   */
  private String getFormattedLabel() {
    // The label is HTML-escaped first, then each literal backslash-n pair becomes <br>. It is
    // wrapped as unescaped so the inserted tags survive. For example, the label A&B\nC becomes
    // A&amp;B<br>C.
    return StringUtils.replace(StringEscapeUtils.escapeHtml(getWidget().getLabel()), "\\n", "<br>");
  }

  private HtmlAttributeBuilder getLabelAction() {
    return new HtmlAttributeBuilder()
        .addAttribute( "data-gw-click", _actionHelper.getWidgetAction( ActionWidgetRenderHelper.IdType.EXPLICIT ) );
  }
}

/*
 * Renders a date-criterion choice widget from the "value/DateCriterionChoiceValueWidgetRenderer"
 * template. By default it is exposed as an ARIA radiogroup, and it reports
 * "DateCriterionChoiceWidget" as its content styling tag.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class DateCriterionChoiceValueWidgetRenderer<T extends DateCriterionChoiceValueWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer {
  public DateCriterionChoiceValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.radiogroup);
  }
    
  @Override
  protected String getTemplatePath() {
    return "value/DateCriterionChoiceValueWidgetRenderer";
  }

  @Override
  public String getContentStylingTag() {
    return "DateCriterionChoiceWidget";
  }
}

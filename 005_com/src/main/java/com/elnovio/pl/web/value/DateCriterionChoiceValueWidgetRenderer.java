/*
 * Renders a DateCriterionChoiceValueWidget through one fixed HTML template and gives its content a
 * styling tag, which it supplies as an IStyleContainerRenderer.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class DateCriterionChoiceValueWidgetRenderer<T extends DateCriterionChoiceValueWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleContainerRenderer {
  public DateCriterionChoiceValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "value/DateCriterionChoiceValueWidgetRenderer";
  }

  @Override
  public String getContentStylingTag() {
    // The tag is a constant, so every instance gets the same styling hook.
    return "DateCriterionChoiceWidget";
  }
}

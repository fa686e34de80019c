/*
 * Base renderer that turns a subclass's percentage, status and extra classes into the progress bar
 * template's model. Any value from 0 to 100 is a real percentage, and anything below zero means
 * unknown progress.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public abstract class ProgressBarRenderer<T extends AbstractProgressBarWidget<?>> extends TemplateBasedWidgetRenderer<T> {
  public ProgressBarRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "value/ProgressBar";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model view) {
    super.populateModel(view);

    int percentage = getPercentage();
    final String status = getStatus();

    CssClassBuilder barClasses = new CssClassBuilder();
    barClasses.addClasses(getAdditionalBarClasses());
    // For 0 the bar is marked empty, for 100 full, and for a negative value unknown.
    barClasses.addConditionalClass(percentage == 0, "gw-progress--bar-empty");
    barClasses.addConditionalClass(percentage == 100, "gw-progress--bar-full");
    barClasses.addConditionalClass(percentage < 0, "gw-progress--unknown");

    // Strings.emptyToNull turns an empty status into null.
    view.put("status", Strings.emptyToNull(status));
    // Out-of-range values add no percent key; a full-width bar is drawn instead, so -1 gives
    // barWidth 100 with no percentComplete.
    view.putConditional(percentage >= 0 && percentage <= 100, "percentComplete", percentage);
    view.put("barWidth", percentage >= 0 && percentage <= 100 ? percentage : 100);
    // Below 30, for example 20, the label is flagged as shifted.
    view.put("isShiftedLabel", percentage < 30);
    view.put("barClasses", barClasses);
  }

  protected abstract String[] getAdditionalBarClasses();

  protected abstract int getPercentage();

  protected abstract String getStatus();
}

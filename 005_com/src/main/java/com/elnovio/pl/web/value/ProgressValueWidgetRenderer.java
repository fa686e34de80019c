/*
 * Progress bar renderer that reads the widget's percentage and status once, in the constructor,
 * and reuses them for the model, the CSS classes and the element attributes. It adds the raw
 * percentage and, when an action listener exists, an action id as data attributes.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.render.RenderContext;

public class ProgressValueWidgetRenderer<T extends ProgressValueWidget<?>> extends ProgressBarRenderer<T> {

  private final int _percentComplete;
  private final String _status;

  public ProgressValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
    // Evaluating here means the widget's expressions run once per renderer rather than once per
    // use.
    _percentComplete = getWidget().getProgressPercentage();
    _status = getWidget().getProgressStatus();
  }

  @Override
  protected String[] getAdditionalBarClasses() {
    return new String[0];
  }

  @Override
  protected int getPercentage() {
    return _percentComplete;
  }

  @Override
  protected String getStatus() {
    return _status;
  }

  @Override
  protected void buildExtraElementAttributes(final HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    attrBuilder.addAttribute("data-gw-percent", Integer.toString(_percentComplete));
    // The action id is the render id plus "_act", and is added only when the config has an action
    // listener.
    attrBuilder.addConditionalAttribute(getWidget().hasActionOnComplete(), "data-gw-action", getWidget().getRenderId() + "_act");

  }

  @Override
  protected final void populateModel(HtmlTemplate.Model view) {
    super.populateModel(view);
    // The animation is dropped once progress reaches 100 or when the widget's expression asks for
    // it.
    view.putConditional(_percentComplete >= 100 || getWidget().isHideAnimation(), "hideAnimation", true);
  }
}

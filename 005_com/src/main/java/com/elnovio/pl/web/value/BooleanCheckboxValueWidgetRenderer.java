/*
 * Renders an editable boolean checkbox through its own template, adding the widget's value label
 * and current checked state to the model the base renderer builds.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.render.RenderContext;

public class BooleanCheckboxValueWidgetRenderer<T extends BooleanCheckboxValueWidget<?>> extends ValueWidgetRenderer<T> {

  public BooleanCheckboxValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableBooleanCheckboxValueWidget";
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model) {
    super.populateEditableValueModel(model);
    // A null value renders unchecked.
    model.put("label", getWidget().getValueLabel()).put("checked", getWidget().getBooleanValue());
  }
}

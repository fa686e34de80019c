/*
 * Password renderer using its own editable and read-only templates and controlling what value
 * reaches the page.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.render.RenderContext;

public class PasswordValueWidgetRenderer<T extends PasswordValueWidget<?>> extends TextValueWidgetRenderer<T> {

  public PasswordValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditablePasswordValueWidget";
  }

  @Override
  protected String getReadOnlyValueTemplatePath() {
    return "value/ReadOnlyPasswordValueWidget";
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model) {
    // With hashing on, the field is filled with the unformatted value; otherwise it is always
    // blank. Super is not called here.
    if (getWidget().getConfig().shouldApplyHash()) {
      model.put("currentValue", getUnformattedValue());
    } else {
      model.put("currentValue", "");
    }
  }

  @Override
  protected void populateReadOnlyValueModel(HtmlTemplate.Model model) {
    // PasswordValueWidget returns twelve asterisks here, so the real value never appears
    // read-only.
    model.put("currentValue", getWidget().getCurrentValueForDisplay());
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest() {
    return false;
  }
}

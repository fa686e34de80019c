/*
 * Renders currency widgets through the money renderer and adds the formatted alternate value under
 * "altValue" to the editable, action and read-only models. Read-only output reuses the action
 * template.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.render.RenderContext;

public class CurrencyValueWidgetRenderer<T extends CurrencyValueWidget<?>> extends MoneyWidgetRenderer<T> {

  public CurrencyValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getActionValueTemplatePath() {
    return "value/ActionCurrencyValueWidget";
  }

  @Override
  protected String getReadOnlyValueTemplatePath() {
    return getActionValueTemplatePath();
  }
    
  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model) {
    super.populateEditableValueModel(model);
    addAltValue(model);
  }

  @Override
  protected void populateActionValueModel(HtmlTemplate.Model model) {
    super.populateActionValueModel(model);
    addAltValue(model);
  }
  
  @Override
  public void populateReadOnlyValueModel(HtmlTemplate.Model model) {
    super.populateReadOnlyValueModel(model);
    addAltValue(model);
  }

  private void addAltValue(HtmlTemplate.Model model) {
    // getFormattedAltValue returns null unless the value is paired money whose secondary component
    // has a different currency and a non-zero amount, so this key may hold null.
    model.put("altValue", ((CurrencyValueWidget) getWidget()).getFormattedAltValue());
  }
}

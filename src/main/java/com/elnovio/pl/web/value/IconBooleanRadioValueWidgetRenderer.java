/*
 * Boolean radio renderer whose read-only and action modes use the boolean templates plus an icon.
 * Both populate hooks call populateModelWithIcon, which adds the icon with its tooltip only when
 * the widget's value is true, and smoke tests keep the unformatted value.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

public class IconBooleanRadioValueWidgetRenderer extends BooleanRadioValueWidgetRenderer implements IIconRendererMixin {
  public IconBooleanRadioValueWidgetRenderer(RenderContext context, BooleanRadioValueWidget widget) {
    super(context, widget);
  }

  @Override
  protected String getReadOnlyValueTemplatePath() {
    return "value/ReadOnlyBooleanValueWidget";
  }

  @Override
  protected void populateReadOnlyValueModel(HtmlTemplate.Model model) {
    populateModelWithIcon(model);
  }

  @Override
  protected String getActionValueTemplatePath() {
    return "value/ActionBooleanValueWidget";
  }

  @Override
  protected void populateActionValueModel(HtmlTemplate.Model model) {
    populateModelWithIcon(model);
  }

  private void populateModelWithIcon(HtmlTemplate.Model model) {
    // When the value is false, the model gets no "icon" entry at all.
    if (getWidget().getBooleanValue()) {
      model.putOptional("icon", getIconHtmlWithTooltip((IWidgetWithIcon) getWidget(), getWidget().getIconLabel()));
    }
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest() {
    return true;
  }
}

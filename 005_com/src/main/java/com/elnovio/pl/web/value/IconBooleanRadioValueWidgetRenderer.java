/*
 * Renders a BooleanRadio value widget in read-only and action modes through boolean-specific
 * templates. Both modes fill their model through one shared step, which adds an icon with tooltip
 * only when the widget's boolean value is true.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

/**
 * Renderer which associates an optional icon dynamically with a BooleanRadio object.
 */
public class IconBooleanRadioValueWidgetRenderer<T extends BooleanRadioValueWidget<?>> extends BooleanRadioValueWidgetRenderer<T> implements IIconRendererMixin {

  public IconBooleanRadioValueWidgetRenderer(RenderContext context, T widget) {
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
        if (getWidget().getBooleanValue()) {
            // The widget is cast to IWidgetWithIcon, so any widget rendered here must implement it
            // when its value is true. A false value leaves the icon key unset.
            model.putOptional("icon", getIconHtmlWithTooltip((IWidgetWithIcon) getWidget(), getWidget().getIconLabel()));
        }
    }

    @Override
    protected boolean shouldSaveUnformattedValueForSmokeTest() {
      // Intended as a true/false value.
      return true;
    }

}

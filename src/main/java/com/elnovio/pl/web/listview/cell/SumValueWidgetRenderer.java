/*
 * Renders a sum widget read-only with its own template. It puts the formatted sum, alternate sum
 * and label into the model. It reports its value as text and adds a CSS class for negative values.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ValueWidgetRenderer;

public class SumValueWidgetRenderer<T extends SumValueWidget<?>> extends ValueWidgetRenderer<T> {
  public SumValueWidgetRenderer( RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType(){
    return DataValueGetSetType.TEXT;
  }

  @Override
  protected String getReadOnlyValueTemplatePath() {
    return "value/ReadOnlySumValueWidget";
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    // Added after the inherited classes so a negative sum can be styled differently.
    maybeAddNegativeValueCssClass(cssBuilder);
  }

  @Override
  public void populateReadOnlyValueModel(HtmlTemplate.Model model) {
    super.populateReadOnlyValueModel(model);
    SumValueWidget widget = getWidget();
    // The sum and alternate entries are null when that sum is not available.
    model.put( "sumValue", widget.getFormattedSum() );
    model.put( "altValue", widget.getFormattedAltSum() );
    model.put( "sumLabel", widget.getLabel() );
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest() {
    return true;
  }
}

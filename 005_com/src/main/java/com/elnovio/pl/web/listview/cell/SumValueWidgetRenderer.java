/*
 * Renders a sum widget in read-only mode through the ReadOnlySumValueWidget template. The model
 * gets the formatted sum, the formatted alternate sum and the label. A negative-style CSS class is
 * added when the widget is read-only and the mixin judges the formatted currency negative.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.FormattedCurrencyMixin;
import com.elnovio.pl.web.value.ValueWidgetRenderer;

/**
 * The renderer for a widget whose value is the sum of values in an iterator
 */
public class SumValueWidgetRenderer<T extends SumValueWidget<?>> extends ValueWidgetRenderer<T> implements FormattedCurrencyMixin<T> {

  public SumValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getReadOnlyValueTemplatePath() {
    return "value/ReadOnlySumValueWidget";
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    // Applied only in read-only mode.
    cssBuilder.addConditionalClass(isReadOnly() && isFormattedNegativeCurrency(), "gw-negative");
  }

  @Override
  public void populateReadOnlyValueModel( HtmlTemplate.Model model ) {
    super.populateReadOnlyValueModel(model);
    SumValueWidget widget = getWidget();
    // Both sum entries may be null when no sum is configured or available.
    model.put( "sumValue", widget.getFormattedSum() );
    model.put( "altValue", widget.getFormattedAltSum() );
    model.put( "sumLabel", widget.getLabel() );
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest() {
    return true;
  }
}

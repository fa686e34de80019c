/*
 * Renders boolean radio widgets with the shared range radio template. Its factory picks a renderer
 * for each widget: a widget with an icon gets the icon variant, and any other gets this class.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.adaptor.render.CreatesWidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.render.RenderContext;

public class BooleanRadioValueWidgetRenderer<T extends BooleanRadioValueWidget<?>> extends RangeValueWidgetRenderer<T> {

  @CreatesWidgetRendererFactory
  public static WidgetRendererFactory<BooleanRadioValueWidget<?>> createFactory() {
    return (context, widget) -> {
      // The check runs for each widget, so one factory serves both kinds.
      if (widget.hasIcon()) {
        return new IconBooleanRadioValueWidgetRenderer<>(context, widget);
      }
      return new BooleanRadioValueWidgetRenderer<>(context, widget);
    };
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableRangeRadioValueWidget";
  }

  public BooleanRadioValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }
}

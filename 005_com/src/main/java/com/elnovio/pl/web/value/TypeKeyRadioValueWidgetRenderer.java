package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class TypeKeyRadioValueWidgetRenderer<T extends TypeKeyRadioValueWidget<?>> extends RangeValueWidgetRenderer<T>
{
  /**
   * Constructor that takes a render context and the widget.
   *
   * @param context the render context.
   * @param widget instance of TypeKeyRadioValueWidget
   */
  public TypeKeyRadioValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected String getEditableValueTemplatePath() {
    // This uses the radio button template instead of the default range template.
    return "value/EditableRangeRadioValueWidget";
  }

}

/*
 * Applies a submitted radio group value: the group's input holds the render id of the chosen
 * button.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

public class RadioButtonValueWidgetUpdateHandler implements WidgetUpdateHandler<RadioButtonValueWidget> {

  public void handleUpdate(final ValueUpdateContext context, final RadioButtonValueWidget widget, final Boolean parentEditable) {
    String groupInputName = RadioButtonValueWidgetRenderer.groupInputName(widget);
    String valueFromRequest = context.getParameterValue(groupInputName);
    // Only the widget whose render id matches is checked; all other buttons in the group are left
    // unchanged here.
    if(widget.getRenderId().equals(valueFromRequest)) {
      widget.check(context);
    }
  }
}

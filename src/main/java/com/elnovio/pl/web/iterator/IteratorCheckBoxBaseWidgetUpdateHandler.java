/*
 * Updates an iterator checkbox from the request only when it is not a header checkbox; header
 * checkboxes get no request value through this handler.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.value.CheckboxValueWidgetUpdateHandler;

public class IteratorCheckBoxBaseWidgetUpdateHandler extends CheckboxValueWidgetUpdateHandler<IteratorCheckBoxBaseWidget> {

  @Override
  protected void updateWidgetRequestValue( IteratorCheckBoxBaseWidget widget, ValueUpdateContext context ) {
    if (!widget.isHeaderCheckBox()) {
      super.updateWidgetRequestValue(widget, context);
    }
  }
}

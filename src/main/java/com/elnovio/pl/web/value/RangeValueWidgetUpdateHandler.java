/*
 * Reads a range widget's submitted value: multi-select widgets take every request value under
 * their render id, and other widgets use the base single-value path.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;

public class RangeValueWidgetUpdateHandler<T extends RangeValueWidget> extends ValueWidgetUpdateHandler<T> {
  @Override
  protected void updateWidgetRequestValue( T value, ValueUpdateContext context) {

    if ( value.isMultiSelect() ) {
      String renderId = value.getRenderId();
      // All values sent under the same render id are passed together, one for each selected
      // option.
      value.setValueFromRequest( context.getAllParameterValues(renderId), context );
    } else {
      super.updateWidgetRequestValue( value, context );
    }

  }
}

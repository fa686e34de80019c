package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionWidgetUpdateHandler;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;

/**
 * Updates a ValueWidget with the values in the current http request.  The value
 * from the request is just a string and not typed.  The ValueWidget is responsible
 * for converting it.
 */
public  class ValueWidgetUpdateHandler<T extends ValueWidget> extends ActionWidgetUpdateHandler<T>
{
  /**
   * Updates the value that the widget is bound to with the value present in the current request.
   */
  @Override
  public void handleUpdate( ValueUpdateContext context, T widget, Boolean parentEditable )
  {
    // The inherited update always runs, even when the widget is not editable.
    super.handleUpdate( context, widget, parentEditable );
    if( widget.isEditable( parentEditable ) )
    {
      // Editability is judged against the parent's editability.
      updateWidgetRequestValue( widget, context );
    }
  }


  protected void updateWidgetRequestValue( T value, ValueUpdateContext context )
  {
    String renderId = value.getRenderId();
    String valueFromRequest = context.getParameterValue( renderId );
    // A missing parameter leaves the bound value unchanged. An empty string is still passed to the
    // widget.
    if( valueFromRequest == null )
    {
      return;
    }
    value.setValueFromRequest( valueFromRequest, context );
  }
}

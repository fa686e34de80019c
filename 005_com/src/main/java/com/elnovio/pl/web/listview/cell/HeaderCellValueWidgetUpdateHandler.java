/*
 * Turns a posted action on a header cell value widget into a queued ActionEvent. When the request
 * carries an action event for the widget, the request parameter keyed by the widget's render id
 * becomes the event's argument.
 */
package com.elnovio.pl.web.listview.cell;

import com.google.common.base.Strings;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionWidgetUpdateHandler;
import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.value.ValueWidgetUpdateHandler;

public class HeaderCellValueWidgetUpdateHandler extends ValueWidgetUpdateHandler<HeaderCellValueWidget>
{
  @Override
  public void handleUpdate( ValueUpdateContext context, HeaderCellValueWidget valueWidget, @SuppressWarnings( "UnusedParameters" ) Boolean parentEditable )
  {
    if( EventRenderUtil.checkForEvent( context, valueWidget, ActionWidgetUpdateHandler.ACTION_EVENT_TYPE ) )
    {
      String headerCellValueParam = context.getParameterValue( valueWidget.getRenderId() );
      // A null or empty parameter queues nothing, so an action event without an action name is
      // dropped.
      if( !Strings.isNullOrEmpty( headerCellValueParam ) )
      {
        context.queueEvent( new ActionEvent( valueWidget, headerCellValueParam ) );
      }
    }
  }
}

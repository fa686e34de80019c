/*
 * Turns a posted header request into an ActionEvent. On a preferences reset or an action event
 * aimed at this widget, the request parameter keyed by the widget's render id becomes the event
 * parameter.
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
  public void handleUpdate( ValueUpdateContext context, HeaderCellValueWidget widget, Boolean parentEditable )
  {
    if( !Strings.isNullOrEmpty( context.getParameterValue("resetPreferences") )
        || EventRenderUtil.checkForEvent( context, widget, ActionWidgetUpdateHandler.ACTION_EVENT_TYPE ) )
    {
      String headerCellValueParam = context.getParameterValue(widget.getRenderId());
      // Missing or empty values queue nothing, so the listener never sees a null parameter from
      // this path.
      if (!Strings.isNullOrEmpty(headerCellValueParam))
      {
        context.queueEvent( new ActionEvent( widget, headerCellValueParam ) );
      }
    }

  }
}

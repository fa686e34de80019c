package com.elnovio.pl.web.action;

import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

/**
 * The UpdateHandler for action widgets (button, link and MenuItem). Allows them to accept action events sent by clicking
 * on them.
 */
public class ActionWidgetUpdateHandler<T extends ActionWidget> implements WidgetUpdateHandler<T> {

  public static String ACTION_EVENT_TYPE = "act";

  /**
   * Fires an ActionEvent if the http request's event source is this widget's "act" event.
   * The event, carrying the request's event parameter, is queued on the ValueUpdateContext passed in.
   */
  @Override
  public void handleUpdate(ValueUpdateContext context, T widget, Boolean parentEditable) {
    if (EventRenderUtil.checkForEvent(context, widget, ACTION_EVENT_TYPE)) {
      String parameter = context.getHttpEventInfo().getEventParam();
      context.queueEvent(new ActionEvent(widget, parameter));
    }
  }
}

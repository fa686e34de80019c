/*
 * When the request carries an action event for the widget, wraps the submitted text in a
 * QuickjumpWidgetEvent and queues it. The text is read from the parameter named by the widget's
 * render id.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.web.action.ActionWidgetUpdateHandler;
import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;

public class QuickjumpWidgetUpdateHandler extends ActionWidgetUpdateHandler<QuickjumpWidget> {

  @Override
  public void handleUpdate(ValueUpdateContext context, QuickjumpWidget widget, Boolean parentEditable) {
    if (EventRenderUtil.checkForEvent(context, widget, ActionWidgetUpdateHandler.ACTION_EVENT_TYPE)) {
      QuickjumpWidgetEvent event = new QuickjumpWidgetEvent(widget, context.getParameterValue(widget.getRenderId()));
      context.queueEvent(event);
    }
  }
}

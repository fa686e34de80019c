/*
 * Queues a ListViewQuickAddEvent when EventRenderUtil reports a "quickAdd" event for the list
 * view; other updates are ignored, and so is parentEditable.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

public class ListViewWidgetUpdateHandler implements WidgetUpdateHandler<ListViewWidget<?>> {
  @Override
  public void handleUpdate(ValueUpdateContext context, ListViewWidget<?> widget, Boolean parentEditable) {
    if (EventRenderUtil.checkForEvent(context, widget, "quickAdd")) {
      context.queueEvent(new ListViewQuickAddEvent(widget));
    }
  }
}

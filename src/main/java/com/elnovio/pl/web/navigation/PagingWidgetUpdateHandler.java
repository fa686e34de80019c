/*
 * Turns the value posted under a paging widget's render id into a queued ActionEvent, which
 * PagingActionListener later reads as parent, child or an index.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.base.Strings;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

/**
 * See {@link PagingWidget}.
 */
public class PagingWidgetUpdateHandler implements WidgetUpdateHandler<PagingWidget> {

  @Override
  public void handleUpdate(ValueUpdateContext context, PagingWidget widget, Boolean editable) {
    String renderIdToChildIndex = context.getParameterValue(widget.getRenderId());
    // A null or empty value queues nothing, so no navigation follows.
    if (Strings.isNullOrEmpty(renderIdToChildIndex)) {
      // Parameter not posted, cannot update
      return;
    }

    ActionEvent actionEvent = new ActionEvent(widget, renderIdToChildIndex);
    context.queueEvent(actionEvent);
  }

}

/*
 * Turns a submitted page number for a pager into a queued action event. The request parameter is
 * looked up by the widget's render id, and empty, missing or non-numeric values are ignored.
 */
package com.elnovio.pl.web.iterator;

import com.google.common.base.Strings;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionWidgetUpdateHandler;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;

public class IteratorPagingWidgetUpdateHandler extends ActionWidgetUpdateHandler<IteratorPagingWidget> {
  @Override
  public void handleUpdate(ValueUpdateContext context, IteratorPagingWidget pagingWidget, Boolean parentEditable) {
    String pageNumberParam = context.getParameterValue(pagingWidget.getRenderId());
    IteratorWidgetSettings settings = pagingWidget.getIteratorWidget().getSettings();
    if (!Strings.isNullOrEmpty(pageNumberParam)) {
      int pageNumber;
      try {
        pageNumber = Integer.parseInt(pageNumberParam);
      } catch (NumberFormatException e) {
        return;
      }
      // With no settings, the event is always queued.
      if (settings == null || settings.getPaging().getCurrentPage() != pageNumber) {
        // Only queue the action event when the requested page differs from the current one,
        // so the same update is not processed twice.
        ActionEvent event = new ActionEvent(pagingWidget, pageNumberParam);
        context.queueEvent(event);
      }
    }
  }
}

/*
 * Turns a posted go or discard request on the unsaved-work widget into a queued UnsavedWorkEvent.
 * The event carries the URL-decoded unsavedWork parameter, which the config's listener then acts
 * on.
 */
package com.elnovio.pl.web.menus;

import com.google.common.base.Throwables;
import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TabBarUnsavedWorkWidgetUpdateHandler implements WidgetUpdateHandler<TabBarUnsavedWorkWidget> {
  @Override
  public void handleUpdate(ValueUpdateContext context, TabBarUnsavedWorkWidget widget, Boolean parentEditable) {
    // Go is checked first, so if both events are present only GO is queued, and if neither is
    // present nothing is queued.
    if (EventRenderUtil.checkForEvent(context, widget, "go")) {
      queueEvent(context, UnsavedWorkEvent.Action.GO, widget);
    } else if (EventRenderUtil.checkForEvent(context, widget, "discard")) {
      queueEvent(context, UnsavedWorkEvent.Action.DISCARD, widget);
    }
  }

  private void queueEvent(ValueUpdateContext context, UnsavedWorkEvent.Action action, TabBarUnsavedWorkWidget widget) {
    context.queueEvent(new UnsavedWorkEvent(widget, action, decodeParameter(context.getParameterValue("unsavedWork"))));
  }

  private String decodeParameter(String parameter) {
    try {
    return URLDecoder.decode(parameter, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Java guarantees UTF-8 support, so this path should not occur; if it did, the checked
      // exception would be rethrown unchecked.
      throw Throwables.propagate(e);
    }
  }
}

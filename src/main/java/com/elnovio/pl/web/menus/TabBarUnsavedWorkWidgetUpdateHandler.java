/*
 * Turns a client event on the unsaved-work tab bar entry into a queued UnsavedWorkEvent. It checks
 * for the "go", "goGroup" and "discard" events in that order and queues an event only for the
 * first one found. The event carries the URL-decoded "unsavedWork" request parameter as its
 * location key.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TabBarUnsavedWorkWidgetUpdateHandler implements WidgetUpdateHandler<TabBarUnsavedWorkWidget> {
  @Override
  public void handleUpdate(ValueUpdateContext context, TabBarUnsavedWorkWidget widget, Boolean parentEditable) {
    if (EventRenderUtil.checkForEvent(context, widget, "go")) {
      queueEvent(context, UnsavedWorkEvent.Action.GO, widget);
    } else if (EventRenderUtil.checkForEvent(context, widget, "goGroup")) {
      queueEvent(context, UnsavedWorkEvent.Action.GO_GROUP, widget);
    } else if (EventRenderUtil.checkForEvent(context, widget, "discard")) {
      queueEvent(context, UnsavedWorkEvent.Action.DISCARD, widget);
    }
  }

  private void queueEvent(ValueUpdateContext context, UnsavedWorkEvent.Action action, TabBarUnsavedWorkWidget widget) {
    context.queueEvent(new UnsavedWorkEvent(widget, action, decodeParameter(context.getParameterValue("unsavedWork"))));
  }

  private String decodeParameter(String parameter) {
    try {
      // Every Java platform must support UTF-8, so the wrapped exception is not expected in
      // practice.
      return URLDecoder.decode(parameter, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
}

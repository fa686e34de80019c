/*
 * Gives the web layer one handle on the request in progress: the wrapped request, the response and
 * its writer, the session and preferences, queued widget events, the current window, and the calls
 * that end the session or the processing; Util sets no-cache headers on any servlet response.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.web.prefs.UserPreferences;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

/**
 * Everything the web layer shares about the request being processed on the current thread.
 */
public interface WebRequestInfo {

  WebRequestWrapper getRequestWrapper();

  HttpServletResponse getResponse();

  Writer getResponseWriter() throws IOException;

  int responseSize();

  WebSession getSession();

  UserPreferences getUserPreferences();

  void queueEvent(WidgetEvent event);

  WidgetEvent[] getQueuedEvents();

  void freeTemporaryResources();

  void setNoCacheHeadersOnResponse();

  FrameId getCurrentWindow();

  void setCurrentWindow(FrameId currentWindow);

  RenderStepDestinationCache getRenderStepDestinationCache();

  void invalidateSession();

  void clearSessionAndInvalidateLater();

  void finishProcessing();

  class Util {
    /**
     * Tells the browser and any proxy not to keep the response.
     */
    public static void setNoCacheHeader(HttpServletResponse response) {
      response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
      response.setHeader("Pragma", "no-cache");
      // An Expires date of 0, the epoch, is already in the past, so the response counts as expired
      // at once.
      response.setDateHeader("Expires", 0);
    }
  }
}

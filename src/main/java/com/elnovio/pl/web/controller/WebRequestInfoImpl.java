/*
 * Holds the per-request state that the web object model shares: the wrapped request and the
 * response, a response writer fetched on first use, a queue of widget events, the current window,
 * a render-step cache and cached user preferences. getResponseWriter fetches the writer once. When
 * performance analysis is on, it wraps that writer in a character counter, which responseSize
 * later reads. queueEvent moves some events ahead of the others and allows at most one immediate
 * event, which getQueuedEvents then returns on its own. Clearing the session can put off
 * invalidation until finishProcessing runs at the end of the request.
 */
package com.elnovio.pl.web.controller;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.elnovio.commons.performance.PerfAnalyzer;
import com.elnovio.pl.domain.community.UserlessUIPreferencesImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.websocket.WebSocketSessionManager;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.listview.RowTreeExpansionWidget;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.value.PostOnChangeEvent;
import com.elnovio.pl.web.widget.WidgetEvent;

import entity.User;

import gw.api.web.prefs.UserPreferences;
import gw.api.web.prefs.UserPreferencesImpl;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Object that stores all request information which we need to share around
 * our object model.
 */
public class WebRequestInfoImpl implements WebRequestInfo {

  private final WebRequestWrapper _requestWrapper;
  private final HttpServletResponse _response;
  private Writer _responseWriter = null;

  /**
   *  Queue of web events which have come in via client widgets in the current request.
   */
  private final List<WidgetEvent> _events = new ArrayList<>();

  //store the current window that we're looking at for the current request
  private FrameId _currentWindow = null;

  //cache used to store information needed to go from/to a render step
  // and a destination
  private final RenderStepDestinationCache _renderStepDestinationCache = new RenderStepDestinationCache();
  //whether the session should be invalidated when the request finishes processing
  private boolean _invalidateSessionOnFinish;

  /**
   * Cached preferences are rebuilt on every call while they have no user, so userless preferences
   * made before a user is current are replaced once User.util returns one.
   */
  private UserPreferences _uiPreferences;

  public WebRequestInfoImpl(WebRequestWrapper request, HttpServletResponse response) {
    _requestWrapper = request;
    _response = response;
  }

  @Override
  public WebRequestWrapper getRequestWrapper() {
    return _requestWrapper;
  }

  @Override
  public HttpServletResponse getResponse() {
    return _response;
  }

  @Override
  public Writer getResponseWriter() throws IOException {
    // The writer is fetched only once and then reused. The counting wrapper is added only here,
    // because responseSize casts the stored writer to CountCharsWriter.
    if (_responseWriter == null) {
      _responseWriter = getResponse().getWriter();
      if (PerfAnalyzer.isEnabled()) {
        _responseWriter = new CountCharsWriter(_responseWriter);
      }
    }
    return _responseWriter;
  }

  @Override
  public int responseSize() {
    // A writer that has not been fetched yet, or analysis being off, leads to the exception below
    // rather than to a size of zero.
    if (PerfAnalyzer.isEnabled() && _responseWriter != null) {
      return ((CountCharsWriter) _responseWriter).getCharCount();
    }
    throw new IllegalStateException("Can only get response size after response is written and if performance analysis is enabled");
  }

  /**
   * Counts only what goes through write(char[], int, int). java.io.Writer sends its other write
   * methods through that one, so writing "abc" as a String adds 3 to the count.
   */
  private static class CountCharsWriter extends Writer {
    final private Writer _writer;
    private int _charCount = 0;

    public CountCharsWriter(Writer writer) {
      _writer = writer;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
      _writer.write(cbuf, off, len);
      _charCount += len;
    }

    @Override
    public void flush() throws IOException {
      _writer.flush();
    }

    @Override
    public void close() throws IOException {
      _writer.close();
    }

    public int getCharCount() {
      return _charCount;
    }
  }

  @Override
  public WebSession getSession() {
    HttpServletRequest request = _requestWrapper.getRequest();
    // A wrapper with no servlet request gives a null session. Otherwise WebSession.getOrCreate
    // supplies the session.
    return request == null ? null : WebSession.getOrCreate(request);
  }

  @Override
  public UserPreferences getUserPreferences() {
    if (_uiPreferences == null || !_uiPreferences.hasUser()) {
      if (User.util.getCurrentUser() != null) {
        _uiPreferences = new UserPreferencesImpl(User.util.getCurrentUser());
      }
      else {
        _uiPreferences = new UserlessUIPreferencesImpl();
      }
    }
    return _uiPreferences;
  }

  @Override
  public void queueEvent(WidgetEvent event) {
    // A second immediate event in the same request is logged and rejected with an exception.
    if (event.isImmediate() && getImmediateEventOnQueue() != null) {
      PLLoggerCategory.UI.error("No more than one immediate events allowed per request event={}, getImmediateEventOnQueue={}", event.toString(), getImmediateEventOnQueue().toString());
      throw new IllegalStateException("no more than one immediate events allowed per request");
    }
    // Line-cutting events go after any cutting events already at the front but before all others.
    // Example: queue [A post-on-change, B plain]; adding C, a post-on-change, stops the loop at
    // i=1 and gives [A, C, B].
    if (isCuttingInLine(event)) {
      int i;
      for (i = 0; i < _events.size() && isCuttingInLine(_events.get(i)); i++) {
        // empty loop body, iterate until no more in _events are cutting
      }
      _events.add(i, event);
    }
    else {
      _events.add(event);
    }
  }

  private static boolean isCuttingInLine(WidgetEvent event) {
    return event instanceof PostOnChangeEvent || event.getWidgetSource() instanceof RowTreeExpansionWidget;
  }

  private WidgetEvent getImmediateEventOnQueue() {
    for (int i = 0; i < _events.size(); i++) {
      WidgetEvent event = _events.get(i);
      if (event.isImmediate()) {
        return event;
      }
    }
    return null;
  }

  @Override
  public WidgetEvent[] getQueuedEvents() {
    WidgetEvent immediateEvent = getImmediateEventOnQueue();
    // An immediate event on the queue replaces the whole queue in the result, so no other queued
    // event is returned alongside it.
    return immediateEvent != null
            ? new WidgetEvent[]{immediateEvent}
            : _events.toArray(new WidgetEvent[_events.size()]);
  }

  @Override
  public void freeTemporaryResources() {
    _requestWrapper.freeTemporaryResources();
  }

  @Override
  public void setNoCacheHeadersOnResponse() {
    WebRequestInfo.Util.setNoCacheHeader(getResponse());
  }

  @Override
  public FrameId getCurrentWindow() {
    return _currentWindow;
  }

  @Override
  public void setCurrentWindow(FrameId currentWindow) {
    _currentWindow = currentWindow;
  }

  @Override
  public RenderStepDestinationCache getRenderStepDestinationCache() {
    return _renderStepDestinationCache;
  }

  @Override
  public void invalidateSession() {
    // The flag is reset so that a later finishProcessing call does not invalidate the session a
    // second time.
    invalidateSession(this);
    _invalidateSessionOnFinish = false;
  }

  @Override
  public void clearSessionAndInvalidateLater() {
    // Attributes are removed now. Invalidation is put off so the session stays valid until the
    // request has finished processing.
    clearSession(this);
    _invalidateSessionOnFinish = true;
  }

  @Override
  public void finishProcessing() {
    if (_invalidateSessionOnFinish) {
      invalidateSession();
    }
  }

  @VisibleForTesting
  static void clearSession(WebRequestInfo requestInfo) {
    HttpSession session = getSession(requestInfo);
    if (session != null) {
      // The names are copied into a list first, so removing attributes does not change the
      // enumeration while it is being read.
      List<String> attributes = ImmutableList.copyOf(Iterators.forEnumeration(session.getAttributeNames()));
      for (String attribute : attributes) {
        session.removeAttribute(attribute);
      }
    }
  }

  @VisibleForTesting
  static void invalidateSession(WebRequestInfo requestInfo) {
    HttpSession session = getSession(requestInfo);
    if (session != null) {
      WebSocketSessionManager.removeSession(session);
      session.invalidate();
    }
  }

  private static HttpSession getSession(WebRequestInfo requestInfo) {
    HttpServletRequest request = requestInfo.getRequestWrapper().getRequest();
    // getSession(false) never creates a session. It returns null when none exists, and both static
    // helpers then do nothing.
    return request != null ? request.getSession(false) : null;
  }
}

/*
 * Carries the state of one web request: the wrapped servlet request and response, the render frame
 * chosen from the request, the current window, a value cache and the queue of widget events raised
 * while the request is processed. Each getSession call looks up, or creates, the session from the
 * wrapped request.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.value.PostOnChangeEvent;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequestInfoImpl implements WebRequestInfo {
  private WebRequestWrapper _requestWrapper;
  private HttpServletResponse _response;
  private RenderFrame _frame;
  private List _events = new ArrayList();
  private FrameId _currentWindow = null;
  private RequestValueCache _valueCache = new RequestValueCache();

  public WebRequestInfoImpl(WebRequestWrapper request,
                            HttpServletResponse response) {
    _requestWrapper = request;
    _response = response;
    _frame = RenderFrame.getFrame(request);
  }

  public WebRequestWrapper getRequestWrapper() {
      return _requestWrapper;
  }

  public HttpServletResponse getResponse() {
    return _response;
  }

  public WebSession getSession() {
    HttpServletRequest request = _requestWrapper.getRequest();
    return WebSession.getOrCreate(request);
  }

  public RenderFrame getFrame() {
    return _frame;
  }

  public void setFrame(RenderFrame frame) {
    _frame = frame;
  }

  /**
   * At most one immediate event may be queued, and a second one throws IllegalStateException. A
   * PostOnChangeEvent goes after the leading run of PostOnChangeEvents and ahead of everything
   * else, so adding P2 to [P1, W1] gives [P1, P2, W1].
   */
  public void queueEvent(WidgetEvent event) {
      if (event.isImmediate() && getImmediateEventOnQueue() != null)
        throw new IllegalStateException("no more than one immediate events allowed per request");
      if (event instanceof PostOnChangeEvent) {
          int i;
          for (i=0; i < _events.size() && _events.get(i) instanceof PostOnChangeEvent; i++);
          _events.add(i, event);
      } else
        _events.add(event);
  }

  private WidgetEvent getImmediateEventOnQueue() {
    for (int i = 0; i < _events.size(); i++) {
      WidgetEvent event = (WidgetEvent) _events.get(i);
      if (event.isImmediate())
        return event;
    }
    return null;
  }

  /**
   * When an immediate event is queued, it is returned alone and the rest of the queue is ignored.
   * Otherwise all events come back in queue order.
   */
  public WidgetEvent[] getQueuedEvents() {
    WidgetEvent immediateEvent = getImmediateEventOnQueue();
    return
        immediateEvent != null
        ? new WidgetEvent[] {immediateEvent}
        : (WidgetEvent[]) _events.toArray(new WidgetEvent[_events.size()]);
  }

  public void freeTemporaryResources() {
    _requestWrapper.freeTemporaryResources();
  }

  public void setNoCacheHeadersOnResponse() {
    WebRequestInfo.Util.setNoCacheHeader(getResponse());
  }

  public FrameId getCurrentWindow() {
    return _currentWindow;
  }

  public void setCurrentWindow(FrameId currentWindow) {
     _currentWindow = currentWindow;
  }

    public RequestValueCache getValueCache() {
        return _valueCache;
    }
}

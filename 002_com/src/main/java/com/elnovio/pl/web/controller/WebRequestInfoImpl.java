/*
 * Holds the state of one web request: the wrapped request, the response, the render frame, a queue
 * of widget events, the current window and a value cache. The frame starts as
 * RenderFrame.getFrame(request) and can be replaced later through setFrame. Events queued through
 * queueEvent are kept in order, with events that cut in line placed ahead of the rest, and at most
 * one immediate event is allowed. getQueuedEvents returns only the immediate event when there is
 * one, otherwise every queued event in queue order.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.listview.RowTreeExpansionWidget;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.value.PostOnChangeEvent;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequestInfoImpl implements WebRequestInfo
{
  private WebRequestWrapper _requestWrapper;
  private HttpServletResponse _response;
  private RenderFrame _frame;
  private List _events = new ArrayList();
  private FrameId _currentWindow = null;
  private RequestValueCache _valueCache = new RequestValueCache();

  public WebRequestInfoImpl(WebRequestWrapper request, HttpServletResponse response)
  {
    _requestWrapper = request;
    _response = response;
    _frame = RenderFrame.getFrame(request);
  }

  @Override
  public WebRequestWrapper getRequestWrapper()
  {
    return _requestWrapper;
  }

  @Override
  public HttpServletResponse getResponse()
  {
    return _response;
  }

  @Override
  public WebSession getSession()
  {
    HttpServletRequest request = _requestWrapper.getRequest();
    // When the wrapper has no underlying servlet request there is no session, so this returns null
    // instead of creating one.
    return request == null ? null : WebSession.getOrCreate(request);
  }

  @Override
  public RenderFrame getFrame()
  {
    return _frame;
  }

  @Override
  public void setFrame(RenderFrame frame)
  {
    _frame = frame;
  }

  @Override
  public void queueEvent(WidgetEvent event)
  {
    // The check runs before any insertion, so when the exception is thrown the queue stays
    // unchanged.
    if (event.isImmediate() && getImmediateEventOnQueue() != null)
    {
      PLLoggerCategory.UI.error("No more than one immediate events allowed per request event={}, getImmediateEventOnQueue={}", event.toString(), getImmediateEventOnQueue().toString());
      throw new IllegalStateException("no more than one immediate events allowed per request");
    }
    // The scan stops at the first event that does not cut in line, which keeps cutting-in events
    // in arrival order ahead of the others: with a queue of [P1, A, B] where P1 is a
    // PostOnChangeEvent, adding P2 stops at index 1 and gives [P1, P2, A, B].
    if (isCuttingInLine(event))
    {
      // insert after the events that already cut in line
      int i;
      for (i = 0; i < _events.size(); i++)
        if (!isCuttingInLine((WidgetEvent) _events.get(i)))
          break;
      _events.add(i, event);
    }
    else
      _events.add(event);
  }

  private static boolean isCuttingInLine(WidgetEvent event)
  {
    return event instanceof PostOnChangeEvent || event.getWidgetSource() instanceof RowTreeExpansionWidget;
  }

  private WidgetEvent getImmediateEventOnQueue()
  {
    for (int i = 0; i < _events.size(); i++)
    {
      WidgetEvent event = (WidgetEvent) _events.get(i);
      if (event.isImmediate())
        return event;
    }
    return null;
  }

  @Override
  public WidgetEvent[] getQueuedEvents()
  {
    WidgetEvent immediateEvent = getImmediateEventOnQueue();
    // When an immediate event is queued, every other event is left out of the returned array, but
    // the queue itself is not cleared.
    return immediateEvent != null ? 
        new WidgetEvent[]{immediateEvent} : 
        (WidgetEvent[]) _events.toArray(new WidgetEvent[_events.size()]);
  }

  @Override
  public void freeTemporaryResources()
  {
    _requestWrapper.freeTemporaryResources();
  }

  @Override
  public void setNoCacheHeadersOnResponse()
  {
    WebRequestInfo.Util.setNoCacheHeader(getResponse());
  }

  @Override
  public FrameId getCurrentWindow()
  {
    return _currentWindow;
  }

  @Override
  public void setCurrentWindow(FrameId currentWindow)
  {
    _currentWindow = currentWindow;
  }

  @Override
  public RequestValueCache getValueCache()
  {
    return _valueCache;
  }  
}

/*
 * Reads the event source and event parameter from a request. The constructor captures both once,
 * while the static helpers read them afresh from whatever request they are given.
 */
package com.elnovio.pl.web.adaptor.update;

import com.elnovio.pl.web.controller.request.WebRequestWrapper;

public class HttpEventInfo
{
  public static final String EVENT_SOURCE_PARAM = "eventSource";
  public static final String EVENT_PARAM_PARAM = "eventParam";
  public static final String OBJ_FOCUS_PARAM_ID = "objFocusId";
  public static final String REFRESH_EVENT = "_refresh_";
  public static final String POST_ON_CHANGE_TARGET = "postOnChangeTarget";

  private String _eventSource;
  private String _eventParam;

  public HttpEventInfo( WebRequestWrapper request )
  {
    _eventSource = getEventSourceFromRequest( request );
    _eventParam = getEventParamFromRequest( request );
  }

  public static boolean isWidgetPostingOnChange( String widgetRenderId, WebRequestWrapper request )
  {
    // True only when the event source is "_refresh_" and the event parameter equals the given
    // render id. A missing parameter yields false, but widgetRenderId itself must be non-null.
    return REFRESH_EVENT.equals( getEventSourceFromRequest( request ) ) && widgetRenderId.equals( getEventParamFromRequest( request ) );
  }

  private static String getEventParamFromRequest( WebRequestWrapper request )
  {
    return request.getParameterValue( EVENT_PARAM_PARAM );
  }

  public static String getEventSourceFromRequest( WebRequestWrapper request )
  {
    return request.getParameterValue( EVENT_SOURCE_PARAM );
  }

  public String getEventSource()
  {
    return _eventSource;
  }

  public String getEventParam()
  {
    return _eventParam;
  }
}

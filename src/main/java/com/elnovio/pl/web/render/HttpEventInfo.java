package com.elnovio.pl.web.render;

import com.elnovio.pl.web.controller.request.WebRequestWrapper;

/**
 * An object to encapsulate the HTTP parameters used to inform listeners about
 * the UI event that was triggered client-side.
 * <p/>
 * The browser records the event source and event parameter in the HTTP parameters using
 * EVENT_SOURCE_PARAM and EVENT_PARAM_PARAM.
 * <p/>
 * Best practices:  Get the information of the client event that triggered this request only using
 * this class.
 */
public class HttpEventInfo {

  public static final String EVENT_SOURCE_PARAM = "eventSource";
  public static final String EVENT_PARAM_PARAM = "eventParam";
  public static final String EVENT_SHIFT_PARAM = "eventShift";
  public static final String OBJ_FOCUS_PARAM_ID = "objFocusId";

  /**
   * If the value of EVENT_SOURCE_PARAM is REFRESH_EVENT, then use the value of EVENT_PARAM_PARAM
   * as the renderId for the widget that should post on change.
   */
  public static final String REFRESH_EVENT = "_refresh_";

  public static final String POST_ON_CHANGE_TARGET = "postOnChangeTarget";


  private String _eventSource;
  private String _eventParam;
  private boolean _shiftKey;

  /**
   * Values are read once here, so later changes to the request are not seen. The shift flag is
   * true only for the exact string "true"; a missing value or any other text gives false.
   */
  public HttpEventInfo( WebRequestWrapper request ) {
    _eventSource = getEventSourceFromRequest(request);
    _eventParam = getEventParamFromRequest(request);
    _shiftKey = Boolean.TRUE.toString().equals( request.getParameterValue( EVENT_SHIFT_PARAM ) );
  }

  /**
   * widgetRenderId must be non-null, or equals throws. A missing eventParam gives false.
   */
  public static boolean isWidgetPostingOnChange( String widgetRenderId, WebRequestWrapper request ) {
    return REFRESH_EVENT.equals(getEventSourceFromRequest(request)) &&
        widgetRenderId.equals(getEventParamFromRequest(request));
  }

  private static String getEventParamFromRequest( WebRequestWrapper request ) {
    return request.getParameterValue(HttpEventInfo.EVENT_PARAM_PARAM);
  }

  public static String getEventSourceFromRequest( WebRequestWrapper request ) {
    return request.getParameterValue( HttpEventInfo.EVENT_SOURCE_PARAM );
  }

  /**
   * Non-POST requests are never client posts. A POST counts if it has an event source, or if it
   * has ajaxRequestInfo without renderViewRootOnly.
   */
  public static boolean isPostFromClient( WebRequestWrapper request ) {
    if (request.getRequest().getMethod().equals("POST")) {
      return getEventSourceFromRequest( request ) != null || (request.getParameterValue( "ajaxRequestInfo" ) != null
              && request.getParameterValue( "renderViewRootOnly" ) == null);
    } else {
      return false;
    }
  }

  public String getEventSource() {
    return _eventSource;
  }

  public String getEventParam() {
    return _eventParam;
  }

  public boolean isShiftKey() {
    return _shiftKey;
  }
}

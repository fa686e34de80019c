/*
 * Holds static accessors that keep per-request UI state as attributes on the current web
 * controller's request. That state is the scroll-restore flag, scroll positions, the focused
 * element and the active scope. When the ExperimentalBrowserPerf parameter is on, monitorRequest
 * stores the server start time. It also parses a client-sent reqMon JSON array into a
 * WebRequestRecorder. getMillisSinceServerRequestStarts later measures elapsed time from that
 * start. Every accessor goes through getRequestAttribute or setRequestAttribute, so each needs a
 * current request on the web controller.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.controller.timing.WebRequestRecorder;

import gw.api.system.PLConfigParameters;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utility class for managing the request attributes
 */
public class RequestAttributeUtil
{
  /**
   * The same name serves both as a request attribute here and as a public constant other code can
   * use.
   */
  public static final String SCROLL_POSITIONS_PARAM = "scrollPositions";
  private static final String RESTORE_CLIENT_SCROLL_ATTR_NAME = "__restoreClientScroll__";
  private static final String FOCUSED_ELEMENT_ATTR_NAME = "__focusedElemId__";
  private static final String ACTIVE_SCOPE_ATTR_NAME = "__activeScopeId__";
  public static final String REQUEST_MONITOR_PARAM = "reqMon";
  private static final String SERVER_REQUEST_START_TIME_ATTR = "__requestStartTime__";

  private RequestAttributeUtil()
  {
  }

  public static void setRestoreClientScrollPosition()
  {
    setRequestAttribute(RESTORE_CLIENT_SCROLL_ATTR_NAME, Boolean.TRUE);
  }

  public static boolean isRestoreClientScrollPosition()
  {
    // Boolean.TRUE.equals returns false when the attribute is unset (null), so the flag defaults
    // to off.
    return Boolean.TRUE.equals(getRequestAttribute(RESTORE_CLIENT_SCROLL_ATTR_NAME));
  }

  public static void setScrollPositions(String value)
  {
    setRequestAttribute(SCROLL_POSITIONS_PARAM, value);
  }

  public static String getScrollPositions()
  {
    // Returns null when unset. A value of another type stored under this name fails the String
    // cast.
    return (String) getRequestAttribute(SCROLL_POSITIONS_PARAM);
  }

  public static void setFocusedRenderId(String renderId)
  {
    setRequestAttribute(FOCUSED_ELEMENT_ATTR_NAME, renderId);
  }

  public static String getFocusedRenderId()
  {
    return (String) getRequestAttribute(FOCUSED_ELEMENT_ATTR_NAME);
  }

  public static void setActiveScopeRenderId(String renderId)
  {
    setRequestAttribute(ACTIVE_SCOPE_ATTR_NAME, renderId);
  }

  public static String getActiveScopeRenderId()
  {
    return (String) getRequestAttribute(ACTIVE_SCOPE_ATTR_NAME);
  }

  public static boolean isRequestMonitorOn()
  {
    // Monitoring follows the ExperimentalBrowserPerf config parameter.
    return PLConfigParameters.ExperimentalBrowserPerf.getValue().booleanValue();
  }

  public static void monitorRequest()
  {
    if (isRequestMonitorOn())
    {
      // store the time that the server received this request
      setRequestAttribute(SERVER_REQUEST_START_TIME_ATTR, System.currentTimeMillis());
      String reqMon = PLDependencies.getWebController().getRequest().getParameterValue(REQUEST_MONITOR_PARAM);
      if(!StringUtils.isEmpty(reqMon))
      {
        try
        {
          // The array must have at least four elements: two strings followed by two ints, for
          // example ["a","b",10,20]. Missing elements or wrong types throw JSONException, which is
          // logged while the request goes on. The recorder is constructed here and not kept.
          JSONArray jsonArray = new JSONArray(reqMon);
          new WebRequestRecorder(jsonArray.getString(0), jsonArray.getString(1), jsonArray.getInt(2), jsonArray.getInt(3));
        }
        catch(JSONException e)
        {
          PLLoggerCategory.UI.error("Failed to parse \"reqMon\" from client: \"" + reqMon + "\"", e);
        }
      }
    }
  }

  public static Long getMillisSinceServerRequestStarts()
  {
    Long startTime = getRequestAttribute(SERVER_REQUEST_START_TIME_ATTR);
    // Returns null when monitoring was off or monitorRequest did not run for this request.
    // Otherwise it returns elapsed milliseconds, for example 1500 if the start time was 1.5
    // seconds ago.
    return startTime == null ? null : (System.currentTimeMillis() - startTime);
  }

  public static <T> T getRequestAttribute(String name)
  {
    final WebRequestWrapper requestWrapper = PLDependencies.getWebController().getRequest();
    // The cast is unchecked. A stored value of the wrong type fails only where the caller assigns
    // or uses it, as a ClassCastException.
    return (T) requestWrapper.getAttribute(name);
  }

  public static void setRequestAttribute(String name, Object value)
  {
    // Writes to the request currently held by the web controller, so a later get on the same
    // request sees the value.
    PLDependencies.getWebController().getRequest().setAttribute(name, value);
  }
}

package com.elnovio.pl.web.controller;

import com.elnovio.commons.performance.PerfAnalyzer;
import com.elnovio.commons.performance.web.datum.WebClientInfo;
import com.elnovio.commons.performance.web.datum.WebClientRequest;
import com.elnovio.commons.performance.web.datum.WebClientResponse;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatum;
import com.elnovio.commons.performance.web.datum.WebRoundtripRequestToResponse;
import com.elnovio.commons.performance.web.datum.WebServerResponse;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.controller.timing.ServerResponseCache;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A wrapper for methods to get/set information as request attributes. Logic running during a request may record
 * attributes in the request that can be consumed by other elements of the page during the same request.
 */
public class RequestAttributeUtil {

  /**
   * Also serves as the attribute name under which setScrollPositions stores its value, so the
   * request parameter and the attribute share one key.
   */
  public static final String SCROLL_POSITIONS_PARAM = "scrollPositions";

  // Used to store information in the request that can be used by other portions of logic that execute with the same
  // request.
  private static final String RESTORE_CLIENT_SCROLL_ATTR_NAME = "__restoreClientScroll__";
  private static final String LOCALIZATION_REFRESHED_ATTR_NAME = "__localizationInfoRefreshed__";
  private static final String FOCUSED_ELEMENT_ATTR_NAME = "__focusedElemId__";
  private static final String FOCUSED_ROW_DATARECORD_INDEX_ATTR_NAME = "__focusedRowId__";
  private static final String FOCUSED_ROW_PARENT_ATTR_NAME = "__focusedRowParentId__";
  private static final String ACTIVE_SCOPE_ATTR_NAME = "__activeScopeId__";
  public static final String REQUEST_MONITOR_PARAM = "reqMon";
  private static final String SERVER_REQUEST_START_TIME_ATTR = "__requestStartTime__";
  private static final String SERVER_REQUEST_MONITORING_ID = "__requestId__";

  private RequestAttributeUtil() {
    // do not instantiate this.
  }

  /**
   * Marks the current request so that the client scroll position is restored.
   */
  public static void setRestoreClientScrollPosition() {
    setRequestAttribute(RESTORE_CLIENT_SCROLL_ATTR_NAME, Boolean.TRUE);
  }

  /**
   * @return whether the client scroll position should be restored for the current request.
   */
  public static boolean isRestoreClientScrollPosition() {
    // Boolean.TRUE.equals makes an attribute that was never set (null) read as false.
    return Boolean.TRUE.equals(getRequestAttribute(RESTORE_CLIENT_SCROLL_ATTR_NAME));
  }

  /**
   * Marks the current request as having refreshed the localization information.
   */
  public static void setLocalizationRefreshed() {
    setRequestAttribute(LOCALIZATION_REFRESHED_ATTR_NAME, Boolean.TRUE);
  }

  /**
   * @return whether the localization information was refreshed during the current request.
   */
  public static boolean isLocalizationRefreshed() {
    return Boolean.TRUE.equals(getRequestAttribute(LOCALIZATION_REFRESHED_ATTR_NAME));
  }

  public static void setScrollPositions(String scrollPositions) {
    setRequestAttribute(SCROLL_POSITIONS_PARAM, scrollPositions);
  }

  /**
   * @return the stored scroll positions. Returns <code>null</code> if there are none.
   */
  public static String getScrollPositions() {
    return getRequestAttribute(SCROLL_POSITIONS_PARAM);
  }

  /**
   * Sets a piece of information about focus on the client simulated by the server.
   *
   * @param renderId The render id of the component that should have focus.
   */
  public static void setFocusedRenderId(String renderId) {
    setRequestAttribute(FOCUSED_ELEMENT_ATTR_NAME, renderId);
  }

  /**
   * Retrieves a piece of information about focus on the client simulated by the server.
   *
   * @return {@link #setFocusedRenderId(String)}.
   */
  public static String getFocusedRenderId() {
    return getRequestAttribute(FOCUSED_ELEMENT_ATTR_NAME);
  }

  /**
   * Sets a piece of information about focus on the client simulated by the server.
   *
   * @param dataRecordIndex The row index of the list view row that has focus.
   */
  public static void setFocusedDataRecordIndex(String dataRecordIndex) {
    setRequestAttribute(FOCUSED_ROW_DATARECORD_INDEX_ATTR_NAME, dataRecordIndex);
  }

  /**
   * Retrieves a piece of information about focus on the client simulated by the server.
   *
   * @return {@link #setFocusedDataRecordIndex(String)}.
   */
  public static String getFocusedDataRecordIndex() {
    return getRequestAttribute(FOCUSED_ROW_DATARECORD_INDEX_ATTR_NAME);
  }

  /**
   * Sets a piece of information about focus on the client simulated by the server.
   *
   * @param parentId The index of the parent container that the currently focused row is in.
   */
  public static void setFocusedRowParentId(String parentId) {
    setRequestAttribute(FOCUSED_ROW_PARENT_ATTR_NAME, parentId);
  }

  /**
   * Retrieves a piece of information about focus on the client simulated by the server.
   *
   * @return {@link #setFocusedRowParentId(String)}.
   */
  public static String getFocusedRowParentId() {
    return getRequestAttribute(FOCUSED_ROW_PARENT_ATTR_NAME);
  }

  /**
   * Sets the active scope render id.
   *
   * @param renderId The active scope render id.
   */
  public static void setActiveScopeRenderId(String renderId) {
    setRequestAttribute(ACTIVE_SCOPE_ATTR_NAME, renderId);
  }

  /**
   * Retrieves the active scope render id.
   *
   * @return {@link #setActiveScopeRenderId(String)}.
   */
  public static String getActiveScopeRenderId() {
    return getRequestAttribute(ACTIVE_SCOPE_ATTR_NAME);
  }

  /**
   * Shared by all requests. getAndIncrement gives each monitored request a distinct id starting at
   * 0, and it wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
   */
  private static AtomicInteger REQUEST_ID_COUNTER = new AtomicInteger();

  /**
   * When performance analysis is enabled, stores the start time and a monitoring id for the current request and
   * records the round trip data sent by the client, if any.
   */
  public static void monitorRequest() {
    if (PerfAnalyzer.isEnabled()) {
      // Autoboxed to Long, which is the type getMillisSinceServerRequestStarts casts it back to.
      setRequestAttribute(SERVER_REQUEST_START_TIME_ATTR, System.currentTimeMillis());
      // request-specific id used for joining client and server request data
      setRequestAttribute(SERVER_REQUEST_MONITORING_ID, REQUEST_ID_COUNTER.getAndIncrement());

      String jsonRequestMonitor = PLDependencies.getWebController().getRequest().getParameterValue(REQUEST_MONITOR_PARAM);
      // isEmpty treats both an absent parameter (null) and "" as nothing to parse.
      if (!StringUtils.isEmpty(jsonRequestMonitor)) {
        try {
          JSONArray result = new JSONArray(jsonRequestMonitor);
          WebRoundtripDatum webRoundtripDatum = transformJSONToPerfDataPoint(result);
          PerfAnalyzer.addWebRoundtripDatum(webRoundtripDatum);
        } catch (JSONException je) {
          PLLoggerCategory.UI.error("Failed to parse \"" + REQUEST_MONITOR_PARAM + "\" from client: \"" + jsonRequestMonitor + "\"", je);
        }
      }
    }

  }

  /**
   * Expected array: 0 client request id, 1 request time, 2 observed server response time, 3
   * expected client response time, 4 expected end time, 5 server response id, 6 user agent, and an
   * optional 7 actual end time. Fewer than 7 entries fails.
   */
  private static WebRoundtripDatum transformJSONToPerfDataPoint(JSONArray result) {
    String clientRequestId = result.getString(0);
    int clientRequestTime = result.getInt(1);
    int clientObservedServerResponseTime = result.getInt(2);
    int expectedClientResponseTime = result.getInt(3);
    long expectedClientResponseEndTime = result.getLong(4);
    int serverResponseId = result.getInt(5);
    String clientUserAgent = result.getString(6);

    // Without index 7 the actual time equals the expected time. For example, expected 120,
    // expected end 1000 and actual end 1050 give an actual time of 170.
    int actualClientResponseTime = expectedClientResponseTime;
    if (result.length() >= 8) {
      long actualClientResponseEndTime = result.getLong(7);
      // The long difference is narrowed to int, so the gap between the two end times must fit in
      // an int.
      actualClientResponseTime += (int)(actualClientResponseEndTime - expectedClientResponseEndTime);
    }

    WebClientInfo webClientInfo = new WebClientInfo(clientUserAgent);
    WebClientRequest webClientRequest = new WebClientRequest(clientRequestId, clientRequestTime);
    // Index 5 is the key that joins this client data with the server-side response data.
    WebServerResponse webServerResponse = ServerResponseCache.get(serverResponseId);
    WebClientResponse webClientResponse = new WebClientResponse(clientObservedServerResponseTime, expectedClientResponseTime, actualClientResponseTime);
    WebRoundtripRequestToResponse webRoundtripRequestToResponse = new WebRoundtripRequestToResponse(webClientRequest, webServerResponse, webClientResponse);
    return new WebRoundtripDatum(webClientInfo, webRoundtripRequestToResponse);
  }

  /**
   * Returns null when no start time was stored, that is, when monitorRequest did not run with
   * performance analysis enabled for this request.
   */
  public static Long getMillisSinceServerRequestStarts() {
    Long startTime = getRequestAttribute(SERVER_REQUEST_START_TIME_ATTR);
    return startTime == null ? null : System.currentTimeMillis() - startTime;
  }

  /**
   * @return the id that is used to uniquely identify the current server request -- this is wrapped in here so that 
   * {@link com.elnovio.commons.performance.PerfAnalyzer} conditionals don't need to be repeated to perform the 
   * attribute lookup operation.
   */
  public static int getRequestIdForMonitoring() {
    // Returns -1 when analysis is disabled, and the attribute is not read.
    if (PerfAnalyzer.isEnabled()) {
      return (Integer) getRequestAttribute(SERVER_REQUEST_MONITORING_ID);
    } else {
      return -1;
    }
  }

  /**
   * Unchecked cast. The caller's T must match the stored type, or a ClassCastException occurs
   * where the result is used.
   */
  public static <T> T getRequestAttribute(String attributeName) {
    WebRequestWrapper requestWrapper = PLDependencies.getWebController().getRequest();
    return (T) requestWrapper.getAttribute(attributeName);
  }

  /**
   * Attributes belong to the current request of the web controller and are visible only while that
   * request is handled.
   */
  public static void setRequestAttribute(String attributeName, Object attributeValue) {
    PLDependencies.getWebController().getRequest().setAttribute(attributeName, attributeValue);
  }
}

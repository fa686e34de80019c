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
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.controller.document.DownloadStatusHandler;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.controller.timing.ServerResponseCache;

import gw.document.ContentDisposition;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers that keep per-request state as attributes on the current web request. Every value
 * lasts only for that request.
 */
public class RequestAttributeUtil
{
  public static final String SCROLL_POSITIONS_PARAM = "scrollPositions";
  private static final String DOWNLOAD_WIDGET_REQUEST_ATTR_NAME
          = "__downloadWidgetRequest__";
  private static final String DOWNLOAD_EXCEPTION_REQUEST_ATTR_NAME
          = "__downloadExceptionRequest__";
  private static final String CLIENT_DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME
          = "__clientDownloadDispositionRequest__";
  private static final String RESTORE_CLIENT_SCROLL_ATTR_NAME
          = "__restoreClientScroll__";
  private static final String LOCALIZATION_REFRESHED_ATTR_NAME
          = "__localizationInfoRefreshed__";
  private static final String OPEN_SOUTH_PANEL
          = "__openSouthPanel__";
  private static final String _REFRESH_INTERNAL_TOOLS_FLAG_ATTR_NAME
          = "__refreshInternalToolsFlag__";
  private static final String FOCUSED_ELEMENT_ATTR_NAME
          = "__focusedElemId__";
  private static final String ITERATOR_FOCUS_PARAM
          = "__iteratorFocusObj__";
  private static final String ACTIVE_SCOPE_ATTR_NAME
          = "__activeScopeId__";

  // Define PerfAnalyzer-related params as well
  public static final String REQUEST_MONITOR_PARAM = "reqMon";

  private static final String SERVER_REQUEST_START_TIME_ATTR = "__requestStartTime__";
  private static final String SERVER_REQUEST_MONITORING_ID = "__requestId__";

  private RequestAttributeUtil() {
    // do not use, no instances
  }

  /**
   * The constructor does not take a row index, so getRowIndex stays null until setRowIndex is
   * called.
   */
  public static class IteratorFocus {

    private String _iteratorParentId;
    private String _rowRenderId;
    private String _rowIndex;
    private String _gwCellId;

    public IteratorFocus(String iteratorParentId, String rowRenderId, String gwCellId) {
      _iteratorParentId = iteratorParentId;
      _rowRenderId = rowRenderId;
      _gwCellId = gwCellId;
    }

    public String getIteratorParentId() {
      return _iteratorParentId;
    }

    public String getRowRenderId() {
      return _rowRenderId;
    }

    public String getRowIndex() {
      return _rowIndex;
    }

    public String getGwCellId() {
      return _gwCellId;
    }

    public void setIteratorParentId(String _iteratorParentId) {
      this._iteratorParentId = _iteratorParentId;
    }

    public void setRowRenderId(String _rowRenderId) {
      this._rowRenderId = _rowRenderId;
    }

    public void setRowIndex(String _rowIndex) {
      this._rowIndex = _rowIndex;
    }

    public void setGwCellId(String _gwCellId) {
      this._gwCellId = _gwCellId;
    }
  }

  public static void setDownloadWidget( ActionWidget<?> actionWidget ) {
    setRequestAttribute( DOWNLOAD_WIDGET_REQUEST_ATTR_NAME, actionWidget );
  }

  public static boolean isDownload() {
    // True if a widget was marked as the download source for this request, or if the request
    // itself is recognised as a download.
    return getRequestAttribute( DOWNLOAD_WIDGET_REQUEST_ATTR_NAME ) != null
            || DownloadStatusHandler.isDownloadRequest(PLDependencies.getWebController().getRequestInfo());
  }

  public static Optional<ActionWidget<?>> getDownloadWidget() {
    return Optional.ofNullable(getRequestAttribute( DOWNLOAD_WIDGET_REQUEST_ATTR_NAME ));
  }

  public static void setDownloadException(Throwable t) {
    setRequestAttribute(DOWNLOAD_EXCEPTION_REQUEST_ATTR_NAME, t);
  }

  public static Throwable getDownloadException() {
    return getRequestAttribute(DOWNLOAD_EXCEPTION_REQUEST_ATTR_NAME);
  }

  public static void setRestoreClientScrollPosition() {
    setRequestAttribute( RESTORE_CLIENT_SCROLL_ATTR_NAME, Boolean.TRUE );
  }

  public static boolean isRestoreClientScrollPosition() {
    // An absent attribute reads as null, which equals() treats as false, so the flag is false
    // until it is set.
    return Boolean.TRUE.equals(
            getRequestAttribute( RESTORE_CLIENT_SCROLL_ATTR_NAME ) );
  }


  public static void setLocalizationRefreshed() {
    setRequestAttribute(LOCALIZATION_REFRESHED_ATTR_NAME, Boolean.TRUE);
  }

  public static boolean isLocalizationRefreshed() {
    return Boolean.TRUE.equals(
            getRequestAttribute(LOCALIZATION_REFRESHED_ATTR_NAME));
  }

  public static void setOpenSouthPanel() {
    setRequestAttribute(OPEN_SOUTH_PANEL, Boolean.TRUE);
  }

  public static boolean shouldOpenSouthPanel() {
    return Boolean.TRUE.equals(
            getRequestAttribute(OPEN_SOUTH_PANEL));
  }

  /** set a flag to indicate that internal tools should be updated when this request is complete   */
  public static void setRefreshInternalToolsFlag() {
    setRequestAttribute(_REFRESH_INTERNAL_TOOLS_FLAG_ATTR_NAME, Boolean.TRUE);
  }

  /** @return true if any part of this request concerns internal tools, false otherwise */
  public static boolean refreshInternalTools() {
    return Boolean.TRUE.equals(getRequestAttribute(_REFRESH_INTERNAL_TOOLS_FLAG_ATTR_NAME));
  }

  public static void setScrollPositions( String jsonObj ) {
    setRequestAttribute(SCROLL_POSITIONS_PARAM, jsonObj);
  }

  public static String getScrollPositions() {
    return (String) getRequestAttribute(SCROLL_POSITIONS_PARAM);
  }

  public static void setFocusedRenderId(String renderId) {
    setRequestAttribute(FOCUSED_ELEMENT_ATTR_NAME, renderId);
  }

  public static String getFocusedRenderId() {
    return (String) getRequestAttribute(FOCUSED_ELEMENT_ATTR_NAME);
  }

  /**
   * call this method in an IterationWidget method impl if it received this iteratorFocus
   */
  public static void setIteratorFocus(String iteratorParentId, String rowRenderId, String gwCellId) {
    // An existing focus object is updated in place, so holders of the earlier reference see the
    // new ids, and a row index set earlier is kept.
    IteratorFocus iteratorFocus = getIteratorFocus();
    if(iteratorFocus != null) {
      iteratorFocus.setIteratorParentId(iteratorParentId);
      iteratorFocus.setRowRenderId(rowRenderId);
      iteratorFocus.setGwCellId(gwCellId);
    } else {
      setRequestAttribute(ITERATOR_FOCUS_PARAM, new IteratorFocus(iteratorParentId, rowRenderId, gwCellId));
    }
  }


  /**
   * call this method for an iterator somewhere up the chain from where the iteratorFocus was set
   */
  public static IteratorFocus getIteratorFocus() {
    return (IteratorFocus) getRequestAttribute(ITERATOR_FOCUS_PARAM);
  }

  public static void setActiveScopeRenderId(String renderId) {
    setRequestAttribute(ACTIVE_SCOPE_ATTR_NAME, renderId);
  }

  public static String getActiveScopeRenderId() {
    return (String) getRequestAttribute(ACTIVE_SCOPE_ATTR_NAME);
  }

  /**
   * Shared by every request in the process. Ids start at 0 and rise by one for each monitored
   * request.
   */
  private static AtomicInteger REQUEST_ID_COUNTER = new AtomicInteger();

  /**
   * Does nothing unless PerfAnalyzer is enabled. The start time and id are recorded before the
   * client data is read, so they exist even when reqMon is missing or malformed.
   */
  public static void monitorRequest() {
    if (PerfAnalyzer.isEnabled()) {
      setRequestAttribute(SERVER_REQUEST_START_TIME_ATTR, System.currentTimeMillis());
      setRequestAttribute(SERVER_REQUEST_MONITORING_ID, REQUEST_ID_COUNTER.getAndIncrement());
      final String reqMon = PLDependencies.getWebController().getRequest().getParameterValue(REQUEST_MONITOR_PARAM);
      if (!StringUtils.isEmpty(reqMon)) {
        try {
          // A missing or wrongly typed element also throws JSONException from the getters below.
          // It is caught by the same handler, logged, and not rethrown.
          final JSONArray jsonRequestMonitor = new JSONArray(reqMon);
          transformJSONToPerfDataPoint(jsonRequestMonitor).ifPresent(PerfAnalyzer::addWebRoundtripDatum);
        } catch (JSONException jsonException) {
          PLLoggerCategory.UI.error("Failed to parse \"" + REQUEST_MONITOR_PARAM + "\" from client: \"" + reqMon + "\"", jsonException);
        }
      }
    }
  }

  /**
   * Builds a round-trip datum from the client's request monitor array.
   * Returns empty if no cached server response matches the reported id.
   */
  private static Optional<WebRoundtripDatum> transformJSONToPerfDataPoint(final JSONArray jsonRequestMonitor) {
    // Expected layout: request id, prep elapsed, observed server elapsed, process elapsed, process
    // end time, server response id, user agent, and an optional immediate end time at index 7.
    final String clientRequestId = jsonRequestMonitor.getString(0);
    final int clientPrepRequestElapsed = jsonRequestMonitor.getInt(1);
    final int clientObservedServerResponseElapsed = jsonRequestMonitor.getInt(2);
    final int clientProcessResponseElapsed = jsonRequestMonitor.getInt(3);
    final long clientProcessResponseEndTime = jsonRequestMonitor.getLong(4);
    final int serverResponseId = jsonRequestMonitor.getInt(5);
    final int indexFor_clientUserAgent = 6;
    final String clientUserAgent = jsonRequestMonitor.getString(indexFor_clientUserAgent);

    int actualClientProcessResponseElapsed = clientProcessResponseElapsed;
    final int jsonRequestMonitorLength = jsonRequestMonitor.length();
    // Only a client that sends at least eight elements gets the adjusted value. Otherwise actual
    // equals reported.
    if (jsonRequestMonitorLength >= 8) {
      // The client also sent clientProcessResponseImmediateEndTime;
      // recalculate actualClientProcessResponseElapsed using clientProcessResponseImmediateEndTime instead
      final int indexFor_clientProcessResponseImmediateEndTime = indexFor_clientUserAgent + 1;
      final long clientProcessResponseImmediateEndTime = jsonRequestMonitor.getLong(indexFor_clientProcessResponseImmediateEndTime);
      // Example: reported 120 ms, end time 1000, immediate end 1050 gives 120 + 50 = 170 ms. The
      // long difference is narrowed to int.
      actualClientProcessResponseElapsed += (int) (clientProcessResponseImmediateEndTime - clientProcessResponseEndTime);
    }

    final WebClientInfo webClientInfo = new WebClientInfo(clientUserAgent);
    final WebClientRequest webClientRequest = new WebClientRequest(clientRequestId, clientPrepRequestElapsed);
    final WebServerResponse webServerResponse = ServerResponseCache.get(serverResponseId);
    // With no cached server response for the id, nothing is recorded. PerfAnalyzer gets no datum
    // for this round trip.
    if (webServerResponse == null) {
      return Optional.empty();
    }

    // Both the reported and the adjusted processing times are kept, so they can be compared later.
    final WebClientResponse webClientResponse = new WebClientResponse(
        clientObservedServerResponseElapsed,
        clientProcessResponseElapsed,
        actualClientProcessResponseElapsed);

    final WebRoundtripRequestToResponse webRoundtripRequestToResponse = new WebRoundtripRequestToResponse(
        webClientRequest,
        webServerResponse,
        webClientResponse
    );

    return Optional.of(new WebRoundtripDatum(webClientInfo, webRoundtripRequestToResponse));
  }

  /**
   * Returns the amount of elapsed time since the server request started.
   * If PerfAnalyzer is turned off, or the request does not start, return null.
   */
  public static Long getMillisSinceServerRequestStarts() {
    // The start time exists only after monitorRequest ran with PerfAnalyzer enabled. Example:
    // started at 1000, now 1250, result 250.
    final Long startTime = RequestAttributeUtil.getRequestAttribute(SERVER_REQUEST_START_TIME_ATTR);
    // If startTime wasn't defined earlier for this request, then this request is not from
    // a monitored sequence/transaction.
    return startTime == null ? null : System.currentTimeMillis() - startTime;
  }

  @SuppressWarnings("SameReturnValue")
  public static int getRequestIdForMonitoring() {
    if (PerfAnalyzer.isEnabled()) {
      final Integer requestId = RequestAttributeUtil.getRequestAttribute(SERVER_REQUEST_MONITORING_ID);
      // Real ids come from the counter and start at 0, so -1 cannot collide with a monitored
      // request.
      return requestId != null ? requestId : -1/*unmonitored*/;
    } else {
      // PerfAnalyzer is not enabled; simply default to -1
      return -1;
    }
  }

  /**
   * The cast is unchecked. The caller's target type decides the type, and a mismatch surfaces as
   * ClassCastException at the caller's assignment. With no current request this returns null.
   */
  public static <T> T getRequestAttribute(String key) {
    final WebRequestWrapper requestWrapper = PLDependencies.getWebController().getRequest();
    return requestWrapper != null
        ? (T) requestWrapper.getAttribute(key)
        : null;
  }

  /**
   * Unlike the getter, this does no null check and needs a current request to exist.
   */
  public static void setRequestAttribute(String key, Object attr) {
    PLDependencies.getWebController().getRequest().setAttribute(key, attr);
  }

  /**
   * Pairs a file input widget id with the content disposition to send for its client-initiated
   * download.
   */
  public static class WidgetDownloadSpec {
    private String _fileInputWidgetId;
    private ContentDisposition _contentDisposition;

    public WidgetDownloadSpec(String fileInputWidgetId) {
      this(fileInputWidgetId, ContentDisposition.DEFAULT);
    }

    public WidgetDownloadSpec(String fileInputWidgetId, ContentDisposition contentDisposition) {
      _fileInputWidgetId = fileInputWidgetId;
      _contentDisposition = contentDisposition;
    }

    public String getFileInputWidgetId() {
      return _fileInputWidgetId;
    }

    public ContentDisposition getContentDisposition() {
      // DEFAULT is kept as a marker and resolved on every call, so the spec follows whatever the
      // default disposition is at read time.
      if(_contentDisposition == ContentDisposition.DEFAULT) {
        return ContentDisposition.getDefaultContentDisposition();
      }
      return _contentDisposition;
    }
  }

  /**
   * Marks the file input widget with the default {@link ContentDisposition}<br/>
   * to request a client-initiated download.<br/>
   * The marked fileWidgetId will be returned by {@link #getMarkedFileInputsForClientInitiatedDownload()}.<br/>
   *
   * @param fileWidgetId id of the file input widget
   */
  public static void markFileInputForClientInitiatedDownload(String fileWidgetId) {
    markFileInputForClientInitiatedDownload(new WidgetDownloadSpec(fileWidgetId, ContentDisposition.DEFAULT));
  }

  /**
   * Marks the file input widget with the content disposition to request a client-initiated download.<br/>
   * The marked fileWidgetId will be returned by {@link #getMarkedFileInputsForClientInitiatedDownload()}.<br/>
   *
   * @param fileWidgetId id of the file input widget
   * @param contentDisposition content disposition type to be passed with the response. refer {@link ContentDisposition}
   */
  public static void markFileInputForClientInitiatedDownload(String fileWidgetId, ContentDisposition contentDisposition) {
    markFileInputForClientInitiatedDownload(new WidgetDownloadSpec(fileWidgetId, contentDisposition));
  }

  private static void markFileInputForClientInitiatedDownload(WidgetDownloadSpec widgetDownloadSpec) {
    // Wraps the single spec in a list so single and batch marking share one path.
    Collection<WidgetDownloadSpec> widgetDownloadSpecs = new LinkedList<>();
    widgetDownloadSpecs.add(widgetDownloadSpec);
    markFileInputsForClientInitiatedDownload(widgetDownloadSpecs);
  }

  /**
   * Marks the file input widgets with their content dispositions to request a client-initiated download.<br/>
   * The marked fileWidgetIds will be returned by {@link #getMarkedFileInputsForClientInitiatedDownload()}.<br/>
   *
   * @param widgetDownloadSpecs multiple instances of {@link WidgetDownloadSpec}
   */
  public static void markFileInputsForClientInitiatedDownload(Collection<WidgetDownloadSpec> widgetDownloadSpecs) {

    // check if there is alreay a collection of fileInputIds in the request attribute, use it
    // if not, create a new request attribute
    List<WidgetDownloadSpec> fileWidgetsForClientInitiatedDownload = getRequestAttribute(CLIENT_DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME);

    // The first mark in a request creates the list. Later marks append to that same list, and
    // duplicates are kept in insertion order.
    if (fileWidgetsForClientInitiatedDownload == null) {
      fileWidgetsForClientInitiatedDownload = new LinkedList<>();
    }

    // addAll returns false for an empty collection, so empty input stores nothing and leaves the
    // attribute as it was.
    if (fileWidgetsForClientInitiatedDownload.addAll(widgetDownloadSpecs)) {
      setRequestAttribute(RequestAttributeUtil.CLIENT_DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME, fileWidgetsForClientInitiatedDownload);
    }
  }

  /**
   * Gets the file input widgets that were marked for a client initiated download by {@link #markFileInputForClientInitiatedDownload(String)}.<br/>
   *
   * @return List of download specs for widgets that were marked for client-initiated download
   */
  public static List<WidgetDownloadSpec> getMarkedFileInputsForClientInitiatedDownload(){
    // Returns null when nothing was marked in this request, not an empty list.
    return getRequestAttribute(CLIENT_DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME);
  }

}

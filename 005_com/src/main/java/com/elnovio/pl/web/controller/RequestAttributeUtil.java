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
 * Static helpers that read and write attributes of the request currently held by the web
 * controller; every value lasts only for that request.
 */
public class RequestAttributeUtil
{
  // request-scoped attribute holding the client scroll positions
  public static final String SCROLL_POSITIONS_PARAM = "scrollPositions";

  //request-scoped attribute whose existence indicates that the server-side result of an AJAX page update
  // triggered a file download
  private static final String DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME = "__downloadDispositionRequest__";

  //request-scoped attribute whose existence indicates that the server-side result of an AJAX page update
  // required the client browser to initiate a download of one or more files. The value of this attribute is a list of
  // WidgetDownloadSpec objects that specify (1) a file input widget and (2) content disposition.
  private static final String CLIENT_DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME = "__clientDownloadDispositionRequest__";

  //request-scoped attribute whose existence indicates that any client-side scroll positions should be restored.
  private static final String RESTORE_CLIENT_SCROLL_ATTR_NAME = "__restoreClientScroll__";

  // request-scoped attribute indicating that the localization information changed during this request
  private static final String LOCALIZATION_REFRESHED_ATTR_NAME = "__localizationInfoRefreshed__";

  // request-scoped attribute set when we need to open the south panel.
  private static final String OPEN_SOUTH_PANEL = "__openSouthPanel__";

  // flag set when an internal tool has been exercised and we need to refresh them (definition and state) when AJAX is complete
  private static final String _REFRESH_INTERNAL_TOOLS_FLAG_ATTR_NAME = "__refreshInternalToolsFlag__";

  // request-scoped attribute containing the element that should grab focus (during AJAX, after refresh)
  private static final String FOCUSED_ELEMENT_ATTR_NAME = "__focusedElemId__";

  // request-scoped attribute containing metadata for an iterator (table widget) rendered as the result of an action triggered by
  // a command component within the iterator
  private static final String ITERATOR_FOCUS_PARAM = "__iteratorFocusObj__";

  // request-scoped attribute containing information about the "active scope" in a remote command widget (RPCCommandBean).
  // The value stored in this attribute should be the unique ID associated with the portion of the current panel tree
  // which is physically "wrapped" with the RPCCommandBean's behavior.
  private static final String ACTIVE_SCOPE_ATTR_NAME = "__activeScopeId__";

  // request parameter name for the element containing request monitoring information from the client
  public static final String REQUEST_MONITOR_PARAM = "reqMon";

  // request attribute containing milliseconds since 1970 when we started processing the current HTTP request
  private static final String SERVER_REQUEST_START_TIME_ATTR = "__requestStartTime__";

  // request attribute containing the server request id to take performance datum
  private static final String SERVER_REQUEST_MONITORING_ID = "__requestId__";

  private RequestAttributeUtil() {}

  //Wrapper object for attribute value associated with ITERATOR_FOCUS_PARAM attribute.
 // In particular, the gwCellId field tells UI javascript necessary to find the correct focus target
  public static class IteratorFocus
  {

    private String _iteratorParentId;
    private String _rowRenderId;
    private String _rowIndex;
    private String _gwCellId;

    public IteratorFocus( String iteratorParentId, String rowRenderId, String gwCellId )
    {
      _iteratorParentId = iteratorParentId;
      _rowRenderId = rowRenderId;
      _gwCellId = gwCellId;
    }

    public String getIteratorParentId()
    {
      return _iteratorParentId;
    }

    public String getRowRenderId()
    {
      return _rowRenderId;
    }

    public String getRowIndex()
    {
      return _rowIndex;
    }

    public String getGwCellId()
    {
      return _gwCellId;
    }

    public void setIteratorParentId( String iteratorParentId )
    {
      _iteratorParentId = iteratorParentId;
    }

    public void setRowRenderId( String rowRenderId )
    {
      _rowRenderId = rowRenderId;
    }

    public void setRowIndex( String rowIndex )
    {
      _rowIndex = rowIndex;
    }

    public void setGwCellId( String gwCellId )
    {
      _gwCellId = gwCellId;
    }

  }

  /**
   * A null disposition is ignored and any disposition already set stays.
   */
  public static void setDownload( ContentDisposition contentDisposition )
  {
    if( contentDisposition != null )
    {
      setRequestAttribute( DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME, contentDisposition );
    }
  }

  /**
   * Can be true with no disposition set, when DownloadStatusHandler treats the request itself as a
   * download, so getDownload may still return null.
   */
  public static boolean isDownload()
  {
    return getRequestAttribute( DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME ) != null ||
      DownloadStatusHandler.isDownloadRequest(PLDependencies.getWebController().getRequest() );
  }

  public static ContentDisposition getDownload()
  {
    return getRequestAttribute( DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME );
  }

  public static void setRestoreClientScrollPosition()
  {
    setRequestAttribute( RESTORE_CLIENT_SCROLL_ATTR_NAME, Boolean.TRUE );
  }

  public static boolean isRestoreClientScrollPosition()
  {
    // These flags are only ever set to TRUE; comparing with Boolean.TRUE reads a missing attribute
    // as false without a null check.
    return Boolean.TRUE.equals( getRequestAttribute( RESTORE_CLIENT_SCROLL_ATTR_NAME ) );
  }

  public static void setLocalizationRefreshed()
  {
    setRequestAttribute( LOCALIZATION_REFRESHED_ATTR_NAME, Boolean.TRUE );
  }

  public static boolean isLocalizationRefreshed()
  {
    return Boolean.TRUE.equals( getRequestAttribute( LOCALIZATION_REFRESHED_ATTR_NAME ) );
  }

  public static void setOpenSouthPanel()
  {
    setRequestAttribute( OPEN_SOUTH_PANEL, Boolean.TRUE );
  }

  public static boolean shouldOpenSouthPanel()
  {
    return Boolean.TRUE.equals( getRequestAttribute( OPEN_SOUTH_PANEL ) );
  }

  public static void setRefreshInternalToolsFlag()
  {
    setRequestAttribute( _REFRESH_INTERNAL_TOOLS_FLAG_ATTR_NAME, Boolean.TRUE );
  }

  public static boolean refreshInternalTools()
  {
    return Boolean.TRUE.equals(getRequestAttribute( _REFRESH_INTERNAL_TOOLS_FLAG_ATTR_NAME ));
  }

  public static void setScrollPositions( String value )
  {
    setRequestAttribute( SCROLL_POSITIONS_PARAM, value );
  }

  public static String getScrollPositions()
  {
    return getRequestAttribute( SCROLL_POSITIONS_PARAM );
  }

  public static void setFocusedRenderId( String renderId )
  {
    setRequestAttribute( FOCUSED_ELEMENT_ATTR_NAME, renderId );
  }

  public static String getFocusedRenderId()
  {
    return getRequestAttribute( FOCUSED_ELEMENT_ATTR_NAME );
  }

  /**
   * An existing IteratorFocus is updated in place, so holders of that object see the new ids, and
   * a rowIndex set earlier is kept.
   */
  public static void setIteratorFocus( String iteratorParentId, String rowRenderId, String gwCellId )
  {
    IteratorFocus iteratorFocus = getIteratorFocus();
    if( iteratorFocus != null )
    {
      iteratorFocus.setIteratorParentId( iteratorParentId );
      iteratorFocus.setRowRenderId( rowRenderId );
      iteratorFocus.setGwCellId( gwCellId );
    }
    else
    {
      setRequestAttribute( ITERATOR_FOCUS_PARAM, new IteratorFocus( iteratorParentId, rowRenderId, gwCellId ) );
    }
  }

  public static IteratorFocus getIteratorFocus()
  {
    return getRequestAttribute( ITERATOR_FOCUS_PARAM );
  }

  public static void setActiveScopeRenderId( String renderId )
  {
    setRequestAttribute( ACTIVE_SCOPE_ATTR_NAME, renderId );
  }

  public static String getActiveScopeRenderId()
  {
    return getRequestAttribute( ACTIVE_SCOPE_ATTR_NAME );
  }

  /**
   * Shared by all requests in the JVM; getAndIncrement hands out 0, 1, 2 and so on without
   * duplicates across threads.
   */
  private static AtomicInteger REQUEST_ID_COUNTER = new AtomicInteger();

  // This will be called before web request is being processed so we can monitor the request on the client
  public static void monitorRequest() {
    // With PerfAnalyzer off nothing is recorded, so getMillisSinceServerRequestStarts later
    // returns null and getRequestIdForMonitoring returns -1.
    if (PerfAnalyzer.isEnabled()) {
      // Set up server request correlation id
      setRequestAttribute(SERVER_REQUEST_START_TIME_ATTR, Long.valueOf(System.currentTimeMillis()));
      setRequestAttribute(SERVER_REQUEST_MONITORING_ID, Integer.valueOf(REQUEST_ID_COUNTER.getAndIncrement()));

      // take performance datapoints from client if they exist.
      String reqMon = PLDependencies.getWebController().getRequest().getParameterValue(REQUEST_MONITOR_PARAM);
      // A missing or empty parameter means the client sent no datapoints.
      if (!StringUtils.isEmpty(reqMon)) {
        // Bad JSON, a too-short array or a non-numeric entry all raise JSONException; it is logged
        // and swallowed so monitoring never fails the request.
        try {
          // json parsing
          JSONArray jsonRequestMonitor = new JSONArray(reqMon);
          transformJSONToPerfDataPoint(jsonRequestMonitor).ifPresent(PerfAnalyzer::addWebRoundtripDatum);
        } catch (JSONException jsonException) {
          PLLoggerCategory.UI.error("Failed to parse \"" + REQUEST_MONITOR_PARAM + "\" from client: \"" + reqMon + "\"", jsonException);
        }
      }
    }
  }

  /**
   * Expects [clientRequestId, prepElapsed, observedServerElapsed, processElapsed, processEndTime,
   * serverResponseId, userAgent] plus an optional eighth actual end time.
   */
  private static Optional<WebRoundtripDatum> transformJSONToPerfDataPoint(final JSONArray jsonRequestMonitor) {
      String clientRequestId = jsonRequestMonitor.getString(0);
      int clientPrepRequestElapsed = jsonRequestMonitor.getInt(1);
      int clientObservedServerResponseElapsed = jsonRequestMonitor.getInt(2);
      int clientProcessResponseElapsed = jsonRequestMonitor.getInt(3);
      long clientProcessResponseEndTime = jsonRequestMonitor.getLong(4);
      int serverResponseId = jsonRequestMonitor.getInt(5);
      String clientUserAgent = jsonRequestMonitor.getString(6);
      int actualClientProcessResponseElapsed = clientProcessResponseElapsed;
      // With an end time of 1000, an actual end time of 1250 and an elapsed of 40, the actual
      // elapsed is 40 + 250 = 290.
      if(jsonRequestMonitor.length() >= 8) { // the eighth entry is optional
        long actualClientProcessResponseEndTime = jsonRequestMonitor.getLong(7);
        actualClientProcessResponseElapsed += (int) ( actualClientProcessResponseEndTime - clientProcessResponseEndTime );
      }
      WebClientInfo webClientInfo = new WebClientInfo( clientUserAgent );
      WebClientRequest webClientRequest = new WebClientRequest(clientRequestId, clientPrepRequestElapsed);
      // If no server response is cached under that id, the datum is dropped and nothing is added.
      WebServerResponse webServerResponse = ServerResponseCache.get( serverResponseId );
      if( webServerResponse == null )
      {
        return Optional.empty();
      }
      WebClientResponse webClientResponse = new WebClientResponse( clientObservedServerResponseElapsed, clientProcessResponseElapsed,
              actualClientProcessResponseElapsed );
      WebRoundtripRequestToResponse webRoundtripRequestToResponse =
              new WebRoundtripRequestToResponse( webClientRequest, webServerResponse, webClientResponse );
      return Optional.of( new WebRoundtripDatum( webClientInfo, webRoundtripRequestToResponse ) );
  }

  /* Below methods should be called after the HTTP request has been processed */
  public static Long getMillisSinceServerRequestStarts() {
    // Null when monitorRequest did not record a start, e.g. with PerfAnalyzer disabled.
    Long startTime = getRequestAttribute(SERVER_REQUEST_START_TIME_ATTR);
    return startTime == null ? null : Long.valueOf(System.currentTimeMillis() - startTime.longValue());
  }

  /**
   * -1 when PerfAnalyzer is disabled or no id was stored for this request.
   */
  public static int getRequestIdForMonitoring() {
    if (PerfAnalyzer.isEnabled()) {
      Integer requestId = getRequestAttribute(SERVER_REQUEST_MONITORING_ID);
      return requestId != null ? requestId.intValue() : -1;
    }
    return -1;
  }

  /**
   * Unchecked cast: a stored value of the wrong type fails with ClassCastException where the
   * caller uses the result, not here.
   */
  public static <T> T getRequestAttribute( String name )
  {
    WebRequestWrapper requestWrapper = PLDependencies.getWebController().getRequest();
    return (T) requestWrapper.getAttribute( name );
  }

  public static void setRequestAttribute( String name, Object value )
  {
    PLDependencies.getWebController().getRequest().setAttribute( name, value );
  }

  // Class which specifies server-specified "download" behavior for a particular file upload widget. Including an
  // instance of such an object in a page update triggers the server to tell the client browser that it should initiate
  // a file download for the corresponding widget, passing the specified content disposition information as part of
  // the process.
  public static class WidgetDownloadSpec {
    private String _fileInputWidgetId;
    private ContentDisposition _contentDisposition;

    public WidgetDownloadSpec(String fileInputWidgetId) {
      this(fileInputWidgetId, ContentDisposition.DEFAULT);
    }

    /**
     * DEFAULT is stored as is and only resolved when read.
     */
    public WidgetDownloadSpec(String fileInputWidgetId, ContentDisposition contentDisposition) {
      _fileInputWidgetId = fileInputWidgetId;
      _contentDisposition = contentDisposition;
    }

    public String getFileInputWidgetId() {
      return _fileInputWidgetId;
    }

    public ContentDisposition getContentDisposition() {
      // ContentDisposition.DEFAULT is resolved to the currently configured default disposition
      if(_contentDisposition == ContentDisposition.DEFAULT) {
        return ContentDisposition.getDefaultContentDisposition();
      } else {
        return _contentDisposition;
      }
    }
  }

  /**
   * Effect: Sets an attribute that tells the page manager to immediately trigger a client-initiated download for
   * the specified file widget ID at the end of whatever AJAX request is in progress
   * @param fileWidgetId - HTML ID of the corresponding file widget
   */
  public static void markFileInputForClientInitiatedDownload(String fileWidgetId) {
    markFileInputForClientInitiatedDownload(new WidgetDownloadSpec(fileWidgetId, ContentDisposition.DEFAULT));
  }

  /**
   * Effect: Sets an attribute that tells the page manager to immediately trigger a client-initiated download for
   * the specified file widget ID at the end of whatever AJAX request is in progress. This will include content-disposition
   * information for the resulting download
   * @param fileWidgetId - HTML ID of the corresponding file widget
   * @param contentDisposition - the content disposition metadata desired to be included with the download
   */
  public static void markFileInputForClientInitiatedDownload(String fileWidgetId, ContentDisposition contentDisposition) {
    markFileInputForClientInitiatedDownload(new WidgetDownloadSpec(fileWidgetId, contentDisposition));
  }

  /**
   * Sets back-end variables for a single file widget specified via downloadSpec
   */
  private static void markFileInputForClientInitiatedDownload(WidgetDownloadSpec widgetDownloadSpec) {
    // Routes a single spec through the collection path so one and many specs build the same list.
    Collection<WidgetDownloadSpec> widgetDownloadSpecs = new LinkedList<>();
    widgetDownloadSpecs.add(widgetDownloadSpec);
    markFileInputsForClientInitiatedDownload(widgetDownloadSpecs);
  }

  /**
   * Sets back-end variables for a set of file widgets specified via downloadSpecs collection
   */
  public static void markFileInputsForClientInitiatedDownload(Collection<WidgetDownloadSpec> widgetDownloadSpecs) {
    // The list is created lazily and appended to, so several calls in one request accumulate;
    // duplicates are kept.
    List<WidgetDownloadSpec> fileWidgetsForClientInitiatedDownload = getRequestAttribute(CLIENT_DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME);
    if (fileWidgetsForClientInitiatedDownload == null) {
      fileWidgetsForClientInitiatedDownload = new LinkedList<>();
    }
    // The attribute is written only if something was added; an empty collection leaves it unset
    // when no list existed yet.
    if (fileWidgetsForClientInitiatedDownload.addAll(widgetDownloadSpecs)) {
      setRequestAttribute(CLIENT_DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME, fileWidgetsForClientInitiatedDownload);
    }
  }

  /**
   * Effect: Gets an attribute set by {@link #markFileInputForClientInitiatedDownload(String)}
   * @return list of file widgets with their download content disposition metadata or null
   */
  public static List<WidgetDownloadSpec> getMarkedFileInputsForClientInitiatedDownload() {
    // Null when nothing was marked in this request.
    return getRequestAttribute(CLIENT_DOWNLOAD_DISPOSITION_REQUEST_ATTR_NAME);
  }

}

/*
 * Records the outcome of each download per session so that the page can poll for it afterwards.
 * Download handlers store a success or failure under the downloadRequestId parameter in a
 * session-scoped map. An Ajax request carrying __downloadStatus removes that entry and answers
 * with JSON holding a success flag and, on failure, the rendered error message HTML. The map is
 * created lazily for each session and is a ConcurrentHashMap, so download and status requests in
 * one session can use it at the same time. Each outcome can be read only once.
 */
package com.elnovio.pl.web.controller.document;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.domain.community.UserlessUIPreferencesImpl;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;
import com.elnovio.pl.web.controller.AjaxWebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderedValuesStore;
import com.elnovio.pl.web.security.SecurityContextImpl;
import com.elnovio.pl.web.widget.MessagesWidget;
import com.elnovio.pl.web.widget.MessagesWidgetRenderer;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.SessionVar;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DownloadStatusHandler
  extends AjaxWebRequestHandler
{
  /**
   * Client-chosen ID that ties a download request to its later status poll.
   */
  public static final String ORIGINAL_REQUEST_ID_PARAM = "downloadRequestId";
  /**
   * Marks a request as one for this Ajax handler and also carries the ID to look up.
   */
  private static final String STATUS_REQUEST_PARAM = "__downloadStatus";

  /**
   * Immutable outcome, where widgetId and exception are set only for failures and widgetId may
   * still be null.
   */
  private static class DownloadStatus
  {
    private final boolean _success;
    private final String _widgetId;
    private final Throwable _exception;

    private DownloadStatus( boolean success, String widgetId, Throwable exception )
    {
      _success = success;
      _widgetId = widgetId;
      _exception = exception;
    }

    @SuppressWarnings( "Guava" )
    public static DownloadStatus success()
    {
      return new DownloadStatus( true, null, null );
    }

    @SuppressWarnings( "Guava" )
    public static DownloadStatus failure( String widgetId, Throwable exception )
    {
      return new DownloadStatus( false, widgetId, exception );
    }
  }

  /**
   * Per-session map from request ID to outcome, which stays null until the first mark.
   */
  private static final SessionVar<Map<String, DownloadStatus>> _downloadStatus = new SessionVar<>();

  @Override
  protected void handleAjaxRequest( WebRequestInfo request ) throws IOException
  {
    checkStatus( request );
  }

  private void checkStatus( WebRequestInfo info ) throws IOException
  {
    String downloadRequestId = info.getRequestWrapper().getParameterValue( STATUS_REQUEST_PARAM );

    // Removing the entry means a second poll for the same ID reports success.
    DownloadStatus status = getAndRemoveDownloadStatus( downloadRequestId );
    @SuppressWarnings( "Guava" ) ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
    if( !status._success )
    {
      Widget<?> widget = getWidgetOrScreen( info, status );
      MessagesWidget<?> messages = widget.getLocation().getScreen().getChild( MessagesWidget.class );

      RenderContext context = new RenderContext( WebTemplateFinderImpl.get(), new SecurityContextImpl( info ),
              new RenderedValuesStore(), new UserlessUIPreferencesImpl(), false );
      MessagesWidgetRenderer<?> renderer = new MessagesWidgetRenderer<>( context, messages );
      // When the lookup fell back to the screen, the message is attached to no widget.
      @SuppressWarnings( {"unchecked"} ) Widget errantWidget = ( widget instanceof ScreenWidget ) ? null : (Widget)widget;
      builder.put( "error", renderer.renderDownloadGroup( new WebMessage( errantWidget, status._exception ) ).toString() );

      // Mark the messages widget as changed to force a re-render.
      info.getSession().getIdsOfWidgetsChangedByClient().add( messages.getRenderId() );
    }
    // The success key is always present, so an unknown ID gives {"success": true} and a failure
    // gives {"error": "...", "success": false}.
    builder.put( "success", status._success );
    writeJsonResponse( info, new JSONObject( builder.build() ) );
  }

  @Override
  protected String ajaxRequestParameterValueKey()
  {
    return STATUS_REQUEST_PARAM;
  }

  public static boolean isDownloadRequest( WebRequestInfo info )
  {
    return getDownloadRequestId( info ).isPresent();
  }

  public static void markRequestAsSuccessful( WebRequestInfo requestInfo )
  {
    getDownloadRequestId( requestInfo ).ifPresent(
            requestId -> {
              // put replaces any earlier outcome for the same ID, so the last mark wins.
              DownloadStatus status = getOrCreateStatusMap().put( requestId, DownloadStatus.success() );
            }
    );
  }

  public static void markRequestAsFailed( WebRequestInfo requestInfo, String widgetId, Throwable downloadException )
  {
    getDownloadRequestId( requestInfo ).ifPresent(
            requestId -> {
              DownloadStatus status = getOrCreateStatusMap().put( requestId, DownloadStatus.failure( widgetId, downloadException ) );
            }
    );
  }

  private static Optional<String> getDownloadRequestId( WebRequestInfo info )
  {
    // An empty parameter counts as absent, so no status is stored for it.
    return Optional.ofNullable(
            Strings.emptyToNull( info.getRequestWrapper().getParameterValue( ORIGINAL_REQUEST_ID_PARAM ) ) );
  }

  private Widget<?> getWidgetOrScreen( WebRequestInfo info, DownloadStatus status )
  {
    Navigator navigator = info.getSession().getNavigator();
    // Switches the request to the main frame before the navigator's top screen is read.
    info.setCurrentWindow( FrameId.MAIN );
    ScreenWidget screen = navigator.getTopLocation().getScreen();
    if( status._widgetId == null )
    {
      return screen;
    }
    else
    {
      // If the recorded widget can no longer be found, the error is shown at screen level.
      return getWidgetFromTopThenWorksheet( status._widgetId, navigator, Widget.class ).orElse(screen);
    }
  }

  private DownloadStatus getAndRemoveDownloadStatus( String downloadRequestId )
  {
    DownloadStatus status = null;
    Map<String, DownloadStatus> map = _downloadStatus.get();
    if( map != null )
    {
      status = map.remove( downloadRequestId );
    }
    // An unknown requestId defaults to success
    return status != null ? status : DownloadStatus.success();
  }

  private static Map<String, DownloadStatus> getOrCreateStatusMap()
  {
    Map<String, DownloadStatus> map = _downloadStatus.get();
    if( map == null )
    {
      map = new ConcurrentHashMap<>();
      _downloadStatus.set( map );
    }
    return map;
  }
}

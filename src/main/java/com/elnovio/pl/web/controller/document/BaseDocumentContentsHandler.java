/*
 * Serves file downloads for request URLs containing FileContents.do. It first checks the session's
 * service token, then finds the widget named by the widgetId parameter and streams content by
 * widget type: a file input value, a note's document, a gallery image, or a single image. The
 * content disposition comes from a request parameter, with a configured default. Any failure is
 * logged, answered with a 500 error, and recorded with DownloadStatusHandler.markRequestAsFailed
 * so that a later status poll can show it on the page. Successes are not recorded here, and the
 * status handler treats an unrecorded request ID as a success.
 */
package com.elnovio.pl.web.controller.document;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.WidgetFinder;
import com.elnovio.pl.web.media.ImageMediaObjectWidget;
import com.elnovio.pl.web.media.MediaGalleryWidget;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.note.NoteBodyValueWidget;
import com.elnovio.pl.web.util.UnhandledExceptionLogger;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.util.WebResponse;
import com.elnovio.pl.web.value.FileValueWidget;
import com.elnovio.pl.web.widget.Widget;

import entity.Document;

import gw.api.locale.DisplayKey;
import gw.api.web.WebFile;
import gw.api.web.media.InputStreamSupplier;
import gw.api.web.media.MediaImageExifObject;
import gw.api.web.media.MediaImageWithThumbObject;
import gw.document.ContentDisposition;
import gw.document.DocumentContentsInfo;
import gw.document.DocumentsUtilBase;
import gw.plugin.document.IDocumentContentSourceBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BaseDocumentContentsHandler
    implements WebRequestHandler, WidgetFinder
  {
    /**
     * URL fragment that shouldHandleRequest looks for anywhere in the request URL.
     */
    public static final String FILE_CONTENTS_URL = "FileContents.do";

    private static final String WIDGET_ID_PARAM = "widgetId";
    private static final String DOC_ID_PARAM = "docId";
    private static final String CONTENT_DISPOSITION_PARAM = "contentDisposition";

    public boolean shouldHandleRequest( WebRequestInfo request )
    {
      // Because this is a substring test rather than an exact path match, any URL that contains
      // the fragment is claimed, whatever its prefix or query.
      return request.getRequestWrapper().getRequest().getRequestURL().indexOf( FILE_CONTENTS_URL ) != -1;
    }

    public void handleRequest( WebRequestInfo request )
    {
      // checkAuthentication has already written a 401 (or 200) response, so nothing more is sent.
      if( !checkAuthentication( request ) )
      {
        return;
      }

      Navigator nav = request.getSession().getNavigator( request );
      // Read outside the try so that both catch blocks can pass it to saveFailure, even when it is
      // null.
      String widgetId = request.getRequestWrapper().getParameterValue( WIDGET_ID_PARAM );
      try
      {
        // A missing widgetId parameter and an ID found in neither the top location nor the
        // worksheet both end here as a UserDisplayableException.
        Widget widget = Optional.ofNullable( widgetId ).flatMap( id -> getWidgetFromTopThenWorksheet( id, nav, Widget.class ) )
          .orElseThrow( () -> new UserDisplayableException( DisplayKey.get( "Java.Document.Download.Error.WidgetsNotFound", widgetId ) ) );

        if( widget instanceof FileValueWidget )
        {
          // Handle FileInput downloads
          handleWidgetRequest( request, (FileValueWidget) widget );
        }
        else if( widget instanceof NoteBodyValueWidget )
        {
          // Handle Note downloads (body and docs)
          String docId = request.getRequestWrapper().getParameterValue( DOC_ID_PARAM );
          NoteBodyValueWidget<?> noteBody = (NoteBodyValueWidget<?>)widget;
          // docId may be absent, and if no Document comes back, handleDocumentRequest returns
          // without writing a body.
          Document document = noteBody.getDocument( docId );
          handleDocumentRequest( request, document );
        }
        else if ( widget instanceof MediaGalleryWidget )
        {
          // A missing or non-numeric index makes Integer.valueOf throw NumberFormatException,
          // which the Throwable catch turns into a 500 error and a failure record.
          int index = Integer.valueOf( request.getRequestWrapper().getParameterValue("index") );
          // Only the exact string "true" selects the thumbnail, so "TRUE" or a missing parameter
          // gives the full image.
          boolean isThumb = "true".equals( request.getRequestWrapper().getParameterValue("thumb") );
          handleImageGalleryRequest( (MediaGalleryWidget) widget, index, isThumb );
        }
        else if ( widget instanceof ImageMediaObjectWidget )
        {
          boolean isThumb = "true".equals( request.getRequestWrapper().getParameterValue("thumb") );
          handleImageRequest( (ImageMediaObjectWidget) widget, isThumb );
        }
        else
        {
          // Unsupported widget type
          throw new IllegalStateException( "FileContents.do cannot be called from a " + widget.getClass().getSimpleName() + " widget" );
        }
      }
      catch ( UserDisplayableException ude )
      {
        String errMsg = ude.getLocalizedMessage();
        // The message is logged first and then sent to the client, so it is kept even if sendError
        // fails.
        PLLoggerCategory.SERVER.error( errMsg, ude );
        sendErrorResponse( request, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errMsg );
        saveFailure( request, widgetId, ude );
      }
      // Catch all exceptions here and send an error response back to the client.
      catch ( Throwable t )
      {
        // The uncaught throwable is rendered as text and becomes the error message of the
        // response.
        sendErrorResponse( request, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                           new UnhandledExceptionLogger( t ).asUncaught().asText().getAsString() );
        saveFailure( request, widgetId, t );
      }
    }

    void handleDocumentRequest( WebRequestInfo request, Document document )
    {
      if( document == null )
      {
        return;
      }
      // The content source plugin is looked up from the plugin config on every call.
      IDocumentContentSourceBase documentSource = (IDocumentContentSourceBase)
          PLDependencies.getPluginConfig().getPlugin( "IDocumentContentSource" );

      DocumentContentsInfo dci = documentSource.getDocumentContentsInfo(document, true);
      if( dci == null )
      {
        // No contents info means the stored content cannot be found, and the error names both the
        // document UID and its name.
        throw new UserDisplayableException( DisplayKey.get( "Java.Document.NotFound", document.getDocUID(), document.getName() ) );
      }
      DocumentsUtilBase.renderDocumentContentsDirectly( document.getName(), dci, getDocumentContentDisposition( request ) );
    }

    private void handleWidgetRequest( WebRequestInfo request, FileValueWidget fileValueWidget )
      throws IOException
    {
      if( fileValueWidget == null )
      {
        return;
      }

      // The model value is cast to WebFile, so any other type throws ClassCastException and takes
      // the generic 500 path.
      WebFile webFile = (WebFile) fileValueWidget.getModelValue();
      if( webFile == null )
      {
        throw new UserDisplayableException( DisplayKey.get( "Java.Document.Download.Error.WidgetFileNotFound", fileValueWidget.getId() ) );
      }

      // try-with-resources closes the stream after the copy, including when the copy throws.
      try ( InputStream is = webFile.getInputStream() )
      {
        WebFileUtil.copyStreamToClient( webFile.getMIMEType(), webFile.getName(),
                                        is, (int) webFile.getSize(), getDocumentContentDisposition( request ));
      }
    }

    private void handleImageGalleryRequest( MediaGalleryWidget widget, int index, boolean isThumb ) throws IOException
    {
      MediaImageExifObject object = widget.getMediaObject( index );
      // MediaImageExifObject is accepted as a MediaImageWithThumbObject, so gallery images use the
      // same send path as single images.
      handleMediaObjectRequest( object, isThumb );
    }

    private void handleImageRequest( ImageMediaObjectWidget<?> widget, boolean isThumb ) throws IOException
    {
      Optional<MediaImageWithThumbObject> mediaObject = widget.getMediaObject();
      // An empty Optional writes nothing and records no failure, so a status poll would report
      // success.
      if ( mediaObject.isPresent() )
      {
        handleMediaObjectRequest( mediaObject.get(), isThumb );
      }
    }

    private void handleMediaObjectRequest( MediaImageWithThumbObject object, boolean isThumb )
        throws IOException
    {
      // Only the stream depends on isThumb, while the content type, file name and size always come
      // from the object.
      InputStreamSupplier inputStreamSupplier = isThumb ? object.getThumbInputStream() : object.getInputStream();

      WebResponse.withInputStreamSupplier( inputStreamSupplier )
          .contentType( object.getContentType() )
          .fileName( object.getFileName() )
          .size( (int)object.getFileSize() )
          .send();
    }

    private ContentDisposition getDocumentContentDisposition(  WebRequestInfo request )
    {
      ContentDisposition documentContentDisposition;
      documentContentDisposition = ContentDisposition.getTypeByName( request
          .getRequestWrapper()
          .getParameterValue( CONTENT_DISPOSITION_PARAM ) );

      // When the parameter maps to DEFAULT, the configured default document disposition is used
      // instead.
      if ( documentContentDisposition == ContentDisposition.DEFAULT )
      {
        documentContentDisposition = ContentDisposition.getDefaultDocumentContentDisposition();
      }
      return documentContentDisposition;
    }

    private boolean checkAuthentication( WebRequestInfo request )
    {
      HttpSession session = request.getRequestWrapper().getRequest().getSession();
      // The authenticated service token is kept in the HTTP session under SVC_TKN.
      ServiceToken serviceToken = (ServiceToken) session.getAttribute( "SVC_TKN" );

      if( serviceToken != null && serviceToken.isAuthenticatedUser() )
      {
        // The user is already logged in. Return.
        return true;
      }
      // Any request without an authenticated token gets 401 unless the case below applies.
      int responseCode = HttpServletResponse.SC_UNAUTHORIZED;
      String ua = request.getRequestWrapper().getRequest().getHeader( "User-Agent" );
      // Microsoft Office existence-discovery requests get 200 instead of 401.
      if( ua != null && ua.contains( "Microsoft Office Existence Discovery" ) )
      {
        responseCode = HttpServletResponse.SC_OK;
      }
      // The error is sent with no message text, and the caller stops after a false return.
      sendErrorResponse( request, responseCode, null );
      return false;
    }

    private void sendErrorResponse( WebRequestInfo request, int responseCode, String msg )
    {
      try
      {
        // HttpServletResponse.sendError throws IllegalStateException once the response is
        // committed, for example after streaming has begun, which is why failures are caught and
        // only logged.
        request.getResponse().sendError( responseCode, msg );
      }
      catch( Exception e )
      {
        // log and ignore but at least we tried.
        PLLoggerCategory.SERVER.warn( "Unable to send error response to client", e );
      }
    }

    private void saveFailure( WebRequestInfo info, String widgetId, Throwable failure )
    {
      // This has no effect unless the request carries a non-empty downloadRequestId.
      DownloadStatusHandler.markRequestAsFailed( info, widgetId, failure );
    }
  }

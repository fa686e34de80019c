/*
 * Handles upload requests whose URL contains the handler name: it passes each uploaded file item
 * to a file widget found by the request's widget id and answers with a JSON summary. handleRequest
 * first checks the session's service token; without an authenticated user the response carries
 * only the unauthorized flag and a general error. Otherwise setWidget resolves the widget, each
 * file item is wrapped as an upload web file, and rejections are sorted into per-file size, total
 * size, quota and other error groups. The accepted files then go to possiblyCommitChanges. A
 * per-request Context carries the widget id, widget, accepted files, commit flag and general error
 * message between these steps, and the JSON is written unescaped for XMLHttpRequest callers and
 * with markup characters escaped as text/html otherwise.
 */
package com.elnovio.pl.web.controller.fileupload;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.controller.ExceptionRenderUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.WidgetFinder;
import com.elnovio.pl.web.controller.request.DocumentUploadWebFile;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.value.FileValueWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.api.web.WebFile;
import gw.pl.util.StringUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles file uploads posted to FileUpload.do and answers with a JSON description of the result.
 */
public class FileUploadHandler implements WebRequestHandler, WidgetFinder
{
  /**
   * Matched as a substring anywhere in the request URL by shouldHandleRequest, not as an exact
   * path.
   */
  public static final String _FILE_UPLOAD_HANDLER = "FileUpload.do";
  public static final String _UPLOAD_MIME_TYPE = "application/x-elnovio-upload";
  /**
   * Request parameter naming the widget that receives the files; its value becomes the Context
   * widget id resolved by setWidget.
   */
  public static final String _WIDGET_ID_REQUEST_PARAM = "widgetId";
  public static final String _FILE_CONTENT_REQUEST_PARAM = "fileContent";
  /**
   * Keys of the JSON response: success, fileAcceptedCount, errors, unauthorized and committedPaths
   * sit at top level, while the error reason keys are nested inside the errors object.
   */
  private static final String _successResponseParam = "success";
  private static final String _fileAcceptedCountResponseParam = "fileAcceptedCount";
  private static final String _errorsResponseParam = "errors";
  private static final String _errorGeneralResponseParam = "errorGeneral";
  /**
   * The sizeLimit and files keys that follow are nested inside the errorReasonSize object, not at
   * the top level of errors.
   */
  private static final String _errorReasonSizeResponseParam = "errorReasonSize";
  private static final String _errorReasonSizeLimitResponseParam = "sizeLimit";
  private static final String _errorReasonSizeFilesResponseParam = "files";
  /**
   * The next five keys all go into one errorReasonTotalSize object, which reports total-size and
   * quota rejections together.
   */
  private static final String _errorReasonTotalSizeResponseParam = "errorReasonTotalSize";
  private static final String _errorReasonRejectedDueToSizeCountResponseParam = "rejectedDueToSizeCount";
  private static final String _errorReasonTotalSizeSpaceRequestedResponseParam = "spaceRequested";
  private static final String _errorReasonTotalSizeAvailableSpaceResponseParam = "availableSpace";
  private static final String _errorReasonRejectedDueToQuotaExceededCountResponseParam = "rejectedDueToQuotaExceededCount";
  private static final String _errorReasonTotalSizeAvailableCountResponseParam = "availableCount";
  private static final String _errorReasonOtherResponseParam = "errorReasonOther";
  private static final String _unauthorizedResponseParam = "unauthorized";
  /**
   * Request parameter; only the exact string "true" turns on committing the location after the
   * files are set on the widget.
   */
  private static final String _commitCurrentLocationRequestParam = "commitCurrentLocation";
  private static final String _committedPathsResponseParam = "committedPaths";
  /**
   * Header and value that mark an XMLHttpRequest caller; the value is matched as a substring to
   * choose the response content type and escaping.
   */
  private static final String XML_HTTP_REQUEST_HEADER = "X-Requested-With";
  private static final String XML_HTTP_REQUEST_VALUE = "XMLHttpRequest";

  /**
   * Mutable per-request state, created fresh for each authenticated request and shared by
   * handleRequest with the protected hooks setWidget and possiblyCommitChanges.
   */
  protected class Context
  {
    public String _widgetId = null;
    /**
     * Holds only the files whose upload wrapper was built without an exception; its size becomes
     * fileAcceptedCount and its names become committedPaths.
     */
    public Collection<WebFile> _webFiles = new LinkedList<WebFile>(); // files added to widget
    public boolean _commitCurrentLocation = false;
    /**
     * Stays null when no id is sent or no matching widget is found, and then no file items are
     * processed at all.
     */
    public Widget _widget = null; // widget being updated
    /**
     * When non-null after the commit step, it becomes the sole entry of errorGeneral and so makes
     * success false.
     */
    public String _errMsg = null; // general error message to return
  }

  @Override
  public boolean shouldHandleRequest( WebRequestInfo request )
  {
    // getRequestURL excludes the query string, so the handler name must appear in the scheme, host
    // or path to be claimed.
    return request.getRequestWrapper().getRequest().getRequestURL().indexOf( _FILE_UPLOAD_HANDLER ) != -1;
  }

  /**
   * Final, so subclasses change behaviour only through setWidget and possiblyCommitChanges. The
   * response always carries success, fileAcceptedCount and errors; the other members appear only
   * when their case arises.
   */
  @Override
  public final void handleRequest( WebRequestInfo request ) throws IOException
  {
    JSONObject jso = new JSONObject();
    jso.put( _successResponseParam, true ); // default for success
    jso.put( _fileAcceptedCountResponseParam, 0 ); // number of file items added to the widget
    JSONObject jsoErrors = new JSONObject(); // holds all error reason objects
    jso.put( _errorsResponseParam, jsoErrors );
    JSONObject jsoFileSizeErrors = null; // holds all attributes on file size errors (created on demand below)
    JSONArray jsoFileSizeFiles = null; // files rejected due to file size
    JSONArray jsoFileOtherErrors = null; // files rejected due to reason other than size (created on demand below)

    HttpSession session = request.getRequestWrapper().getRequest().getSession();
    // A missing session attribute is handled exactly like a token for an unauthenticated user.
    ServiceToken serviceToken = (ServiceToken) session.getAttribute( "SVC_TKN" );
    HttpServletResponse response = request.getResponse();
    if ( serviceToken == null || !serviceToken.isAuthenticatedUser() )
    {
      // The top-level "unauthorized" flag marks a request without a valid session.
      jso.put( _successResponseParam, false );
      jso.put( _unauthorizedResponseParam, true );
      jso.put( _fileAcceptedCountResponseParam, 0 );
      JSONArray jsoGeneralErrors = new JSONArray();
      jsoErrors.put( _errorGeneralResponseParam, jsoGeneralErrors );
      jsoGeneralErrors.put( DisplayKey.get( "Java.Error.FatalServerException.InvalidSession" ) );
    }
    else
    {
      Context context = new Context();
      // A null id makes setWidget leave the widget null.
      context._widgetId = request.getRequestWrapper().getParameterValue( _WIDGET_ID_REQUEST_PARAM );

      context._commitCurrentLocation = "true".equals( request.getRequestWrapper().getParameterValue(
          _commitCurrentLocationRequestParam ) );
      setWidget( context );

      // Chooses the window the request acts on: the widget's own window, or the main frame when no
      // widget was found.
      if ( context._widget == null )
      {
        request.setCurrentWindow( FrameId.MAIN );
      }
      else
      {
        request.setCurrentWindow( context._widget.getLocation().getWindow() );
      }
      // The no-cache header is set for every authenticated request, even one whose widget could
      // not be found.
      WebRequestInfo.Util.setNoCacheHeader( response );
      // Without a widget the response stays success true with zero accepted files and an empty
      // errors object.
      if ( context._widget != null )
      {
        // Total-size and quota figures are summed or maximised over all files and reported
        // together after the loop.
        long numFilesRejectedDueToSize = 0;
        long numFilesRejectedDueToQuotaExceeded = 0;
        long spaceRequestedNotAvailable = 0;
        long maxAvailableSpace = 0;
        long maxAvailableCount = 0;
        Collection<FileItem> fileItems = request.getRequestWrapper().getFileItems();
        // A null collection is treated as no files, so the widget is still given an empty file
        // list below.
        fileItems = fileItems != null ? fileItems :  new LinkedList<FileItem>();

        for ( FileItem fileItem : fileItems )
        {
          try
          {
            // A file is kept only if this constructor returns normally; each catch below records
            // the rejection and deletes the item.
            context._webFiles.add( new DocumentUploadWebFile( fileItem ) );
          }
          catch ( DocumentUploadWebFile.IndividualSizeException se )
          {
            // The size error object is built on the first oversized file, so the reported limit
            // comes from that first exception alone.
            if ( jsoFileSizeErrors == null )
            {
              jsoFileSizeErrors = new JSONObject();
              jsoErrors.put( _errorReasonSizeResponseParam, jsoFileSizeErrors );
              jsoFileSizeErrors.put( _errorReasonSizeLimitResponseParam, se.getSizeLimit() );
              jsoFileSizeFiles = new JSONArray();
              jsoFileSizeErrors.put( _errorReasonSizeFilesResponseParam, jsoFileSizeFiles );
            }
            jsoFileSizeFiles.put( fileItem.getName() );
            // Deleting the rejected item frees its stored upload data, since it will not reach the
            // widget.
            fileItem.delete();
          }
          catch ( DocumentUploadWebFile.TotalSizeException se )
          {
            // Requested bytes are summed while available space keeps the largest value; two
            // rejections asking 5 and 7 with 3 and 2 available give spaceRequested 12 and
            // availableSpace 3.
            numFilesRejectedDueToSize++;
            spaceRequestedNotAvailable += se.getSpaceRequested();
            if ( se.getAvailableSpace() > maxAvailableSpace )
            {
              maxAvailableSpace = se.getAvailableSpace();
            }
            fileItem.delete();
          } 
          catch ( DocumentUploadWebFile.TotalCountException se )
          {
            // Quota rejections are only counted, keeping the largest available count any of them
            // reported.
            numFilesRejectedDueToQuotaExceeded++;
            if ( se.getAvailableCount() > maxAvailableCount )
            {
              maxAvailableCount = se.getAvailableCount();
            }
            fileItem.delete();
          }
          catch ( Throwable e )
          {
            if ( jsoFileOtherErrors == null )
            {
              jsoFileOtherErrors = new JSONArray();
              jsoErrors.put( _errorReasonOtherResponseParam, jsoFileOtherErrors );
            }
            StringBuffer sb = new StringBuffer( fileItem.getName() + " : " );
            // User-displayable exceptions show their localized message; anything else is logged
            // under the file name, and the text from getStackTraceInLogString is appended.
            if ( e instanceof UserDisplayableException )
            {
              sb.append( e.getLocalizedMessage() );
            }
            else
            {
              PLLoggerCategory.DOCUMENT.error( fileItem.getName(), e );
              sb.append( ExceptionRenderUtil.getStackTraceInLogString() );
            }
            jsoFileOtherErrors.put( sb.toString() );
            fileItem.delete();
          }
        }

        // generate the errorReasonTotalSize obj only if we have such errors (either size or quota)
        if ( numFilesRejectedDueToSize > 0 || numFilesRejectedDueToQuotaExceeded > 0 )
        {
          // All five keys are written even when only one kind occurred; a single quota rejection
          // still yields rejectedDueToSizeCount 0, spaceRequested 0 and availableSpace 0.
          JSONObject jsoTotalSizeErrors = new JSONObject();
          jsoTotalSizeErrors.put( _errorReasonRejectedDueToSizeCountResponseParam, numFilesRejectedDueToSize );
          jsoTotalSizeErrors.put( _errorReasonTotalSizeSpaceRequestedResponseParam, spaceRequestedNotAvailable );
          jsoTotalSizeErrors.put( _errorReasonTotalSizeAvailableSpaceResponseParam, maxAvailableSpace );
          
          jsoTotalSizeErrors.put( _errorReasonRejectedDueToQuotaExceededCountResponseParam, numFilesRejectedDueToQuotaExceeded );
          jsoTotalSizeErrors.put( _errorReasonTotalSizeAvailableCountResponseParam, maxAvailableCount );
          
          jsoErrors.put( _errorReasonTotalSizeResponseParam, jsoTotalSizeErrors );
        }

        // Counts only the accepted files; rejected ones are not included, and the count is taken
        // before any commit.
        jso.put( _fileAcceptedCountResponseParam, context._webFiles.size() );

        // The listed paths are the names of every accepted file, written only when the hook
        // returns true.
        if ( possiblyCommitChanges( context ) )
        {
          JSONArray jsoCommittedPaths = new JSONArray();
          jso.put( _committedPathsResponseParam, jsoCommittedPaths );
          for ( WebFile webFile : context._webFiles )
          {
            jsoCommittedPaths.put( webFile.getName() );
          }
        }

        // general errors handled last, if necessary
        if ( context._errMsg != null )
        {
          JSONArray jsoGeneralErrors = new JSONArray();
          jsoGeneralErrors.put( context._errMsg );
          jsoErrors.put( _errorGeneralResponseParam, jsoGeneralErrors );
        }

        // update success if there were any errors (rejected files, unhandled exceptions, etc.)
        if ( jsoErrors.length() > 0 )
        {
          // Success turns false whenever any error group exists, even when some files were
          // accepted.
          jso.put( _successResponseParam, false );
        }
      }

    }

    // A missing header yields null and falls through to the text/html branch.
    String xmlHttpRequestHeader = request.getRequestWrapper().getRequest().getHeader( XML_HTTP_REQUEST_HEADER );
    if ( xmlHttpRequestHeader != null && StringUtil.contains( xmlHttpRequestHeader, XML_HTTP_REQUEST_VALUE ) )
    {
      // XMLHttpRequest callers get a proper JSON MIME type; anything else gets text/html.
      response.setContentType( "application/json" );
    }
    else
    {
      // The text/html body is escaped so no markup character appears raw, and the early return
      // skips the unescaped write below.
      response.setContentType( "text/html" );
      request.getResponse().getWriter().write( escapeMarkupCharacters( jso.toString() ) );
      return;
    }
    // Only the XMLHttpRequest path reaches this unescaped write.
    jso.write( request.getResponse().getWriter() );
  }

  private static String escapeMarkupCharacters( String json )
  {
    // characters significant to HTML only ever occur inside JSON strings, where unicode escapes are equivalent
    return json.replace( "<", "\\u003c" ).replace( ">", "\\u003e" ).replace( "&", "\\u0026" );
  }

  /**
   * Looks up a FileValueWidget by id through getWidgetFromTopThenWorksheet, using the web
   * controller's navigator; a null id or no match leaves the widget null.
   */
  protected void setWidget( Context context )
  {
    WebController webController = PLDependencies.getWebController();
    Navigator navigator = webController.getNavigator();
    context._widget = Optional.ofNullable( context._widgetId )
      .flatMap( id -> getWidgetFromTopThenWorksheet( id, navigator, FileValueWidget.class ) )
      .orElse( null );
  }

  /**
   * Called only when a widget was found; the cast relies on setWidget having looked the widget up
   * as a FileValueWidget. Returns the widget's commit result, or false when no commit was
   * requested.
   */
  protected boolean possiblyCommitChanges( Context context )
  {
    FileValueWidget fileWidget = (FileValueWidget) context._widget;

    // The files, possibly none, are set on the widget before any commit is attempted.
    fileWidget.setFilesFromRequest( context._webFiles );

    if ( context._commitCurrentLocation )
    {
      return fileWidget.commitLocationChanges();
    }

    return false;
  }
}

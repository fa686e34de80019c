/*
 * A link widget that resolves a document from its configured expression and answers AJAX requests
 * about that document. renderAJAXResponse reads an "action" name from the request JSON and passes
 * control to at most one private handler. It then writes back a JSON object that echoes the widget
 * id (and the base span name, if sent) together with whatever that handler added. The handlers
 * share the web session's store of downloaded file locations, keyed by the document's public ID. A
 * location is stored by "cacheDocumentLocation" before "uploadChangedDocument" or
 * "displayDownloadedDocument" can read it back.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.util.FileUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * A Widget which performs some action on a document, e.g. opens or emails
 * it, when the user clicks the link.
 *
 */
public class DocumentLinkWidget extends LinkWidget
{
  /**
   * Classpath resource whose text is appended after the _arg1 declaration in
   * displayDownloadedDocument; the leading slash makes getResource resolve it from the classpath
   * root.
   */
  private static final String OPEN_DOCUMENT_SCRIPT =
    "/com/elnovio/pl/domain/document/scripts/OpenTmpFile.js";

  public DocumentLinkWidget( DocumentLinkWidgetConfig config )
  {
    super( config );
  }

  public DocumentBase getDocument()
  {
    // The expression is evaluated against this widget on every call, so the document is never
    // cached here; every handler below dereferences the result, so they rely on a document
    // expression being configured.
    BaseMethodCall documentExpr = config().getDocument();

    if ( documentExpr != null )
    {
      return (DocumentBase) documentExpr.invoke( this );
    }
    else
    {
      return null;
    }
  }

  public boolean isActionEnabled()
  {
    return isAvailable();
  }

  DocumentLinkAction getDocumentAction()
  {
    return config().getDocumentAction();
  }

  private DocumentLinkWidgetConfig config()
  {
    // The cast relies on the compiled element being the DocumentLinkWidgetConfig this widget was
    // constructed with.
    return (DocumentLinkWidgetConfig) getCompiledElement();
  }


  public void renderAJAXResponse( RenderContext context, JSONObject viewRootInfo ) throws IOException
  {
    JSONObject result = new JSONObject();
    // org.json getString throws when a key is absent, so every request must carry "widgetId" and
    // "action"; "baseSpanName" is optional and copied only when present.
    result.put( "widgetId", viewRootInfo.getString( "widgetId" ) );

    if ( viewRootInfo.has( "baseSpanName" ) )
    {
      result.put( "baseSpanName", viewRootInfo.getString( "baseSpanName" ) );
    }

    // An action not matched below adds nothing, and the result holding only the echoed ids is
    // still written out.
    String action = viewRootInfo.getString( "action" );

    if ( "cacheDocumentLocation".equals( action ) )
    {
      cacheDocumentLocation( viewRootInfo, result );
    }
    else if ( "clearCachedDocumentLocation".equals( action ) )
    {
      clearCachedDocumentLocation( viewRootInfo, result );
    }
    else if ( "displayDocument".equals( action ) )
    {
      displayDocument( viewRootInfo, result );
    }
    else if ( "uploadChangedDocument".equals( action ) )
    {
      // This action only reads the cached location, returning it along with a localized
      // document-open error text.
      getCachedDocumentLocation( viewRootInfo, result );
    }
    else if ( "displayDownloadedDocument".equals( action ) )
    {
      displayDownloadedDocument( viewRootInfo, result );
    }

    context.getOut().write( result.toString() );
  }

  private void cacheDocumentLocation( JSONObject viewRootInfo, JSONObject result )
  {
    String fileLocation = viewRootInfo.getString( "fileLocation" );
    // Storing under the document's public ID replaces any earlier location recorded for the same
    // document.
    PLDependencies.getWebController().getSession().setDownloadedFileLocation(
      getDocument().getPublicID(), fileLocation );
  }

  private void clearCachedDocumentLocation( JSONObject viewRootInfo, JSONObject result )
  {
    WebSession webSession = PLDependencies.getWebController().getSession();
    webSession.clearDownloadedFileLocation( getDocument().getPublicID() );
    // Reports how many locations the session still holds once this one is removed.
    result.put( "numCachedDocs", webSession.getNumDownloadedFileLocations() );
  }

  private void getCachedDocumentLocation( JSONObject viewRootInfo, JSONObject result )
  {
    WebSession webSession = PLDependencies.getWebController().getSession();
    result.put( "fileLocation", webSession.getDownloadedFileLocation( getDocument().getPublicID() ) );
    result.put( "fileAccessError", PLDisplayKeys.Java_Error_Web_DocumentOpen.localize() );
  }

  private void displayDocument( JSONObject viewRootInfo, JSONObject result )
  {
    DocumentBase document = getDocument();
    DocumentAwareWidgetUtil.displayDocument( document, result );
  }

  private void displayDownloadedDocument( JSONObject viewRootInfo, JSONObject result )
  {
    String fileLocation =  PLDependencies.getWebController().getSession().
      getDownloadedFileLocation(getDocument().getPublicID());

    StringWriter scriptWriter = new StringWriter();
    // The script begins by declaring _arg1 as a JavaScript string literal holding the escaped
    // location; the resource text appended after it can then refer to _arg1.
    scriptWriter.write( "var _arg1 = \"" );
    scriptWriter.write( JavaScriptRenderUtil.escapeForJavaScriptString(fileLocation) );
    scriptWriter.write( "\"; " );

    URL urlActions = getClass().getResource( OPEN_DOCUMENT_SCRIPT );
    try
    {
      FileUtil.appendCharContentToStringBuffer( urlActions, scriptWriter.getBuffer() );
      result.put( "script", scriptWriter.getBuffer().toString() );
      // The extension is the text after the last dot, so a location of "C:\tmp\a.b.doc" gives
      // "doc", and a location with no dot gives "".
      result.put( "fileExt", StringUtils.substringAfterLast(fileLocation, ".") );
    }
    catch ( IOException e )
    {
      // If reading the resource fails, neither "script" nor "fileExt" is set, but the caller still
      // writes the response.
      e.printStackTrace();
    }
  }
}

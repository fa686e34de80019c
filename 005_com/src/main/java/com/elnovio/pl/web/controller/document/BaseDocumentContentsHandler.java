/*
 * Serves a file for download when a request URL contains FileContents.do. The request must first
 * pass a session check for an authenticated service token. Then the value widget named by the
 * widgetId parameter is looked up on the navigator's top location, then its worksheet. The handler
 * streams either the WebFile held by a FileValueWidget or a Document that a NoteBodyValueWidget
 * returns for the docId parameter. The contentDisposition parameter sets how the content is
 * delivered. Any failure after authentication becomes a 500 response carrying a message.
 */
package com.elnovio.pl.web.controller.document;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.WidgetFinder;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.note.NoteBodyValueWidget;
import com.elnovio.pl.web.util.UnhandledExceptionLogger;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.value.FileValueWidget;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import entity.Document;

import gw.api.locale.DisplayKey;
import gw.api.web.WebFile;
import gw.document.ContentDisposition;
import gw.document.DocumentContentsInfo;
import gw.document.DocumentsUtilBase;
import gw.plugin.document.IDocumentContentSourceBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BaseDocumentContentsHandler implements WebRequestHandler, WidgetFinder {

  public static final String FILE_CONTENTS_URL = "FileContents.do";

  private static final String WIDGET_ID_PARAM            = "widgetId";
  private static final String DOC_ID_PARAM               = "docId";
  private static final String CONTENT_DISPOSITION_PARAM  = "contentDisposition";

  @Override
  public boolean shouldHandleRequest(WebRequestInfo request) {
    // The text is matched anywhere in the full request URL, so any URL containing FileContents.do
    // is taken by this handler.
    return request.getRequestWrapper().getRequest().getRequestURL().indexOf(FILE_CONTENTS_URL) != -1;
  }

  @Override
  public void handleRequest(WebRequestInfo request) throws IOException {
    // checkAuthentication has already sent the error response, so nothing more is written here.
    if(!checkAuthentication(request)) {
      return;
    }
    Navigator nav = request.getSession().getNavigator(request);
    String widgetId = request.getRequestWrapper().getParameterValue(WIDGET_ID_PARAM);
    try {
      // A missing widgetId and a lookup that finds nothing both raise the same
      // UserDisplayableException, which names the requested id.
      Widget widget = (Widget) Optional.ofNullable(widgetId)
          .flatMap(id -> getWidgetFromTopThenWorksheet(id, nav, ValueWidget.class))
          .orElseThrow(()->new UserDisplayableException(DisplayKey.get("Java.Document.Download.Error.WidgetsNotFound", widgetId)));
      if (widget instanceof FileValueWidget) {
        handleWidgetRequest(request, (FileValueWidget)widget);
      } else if (widget instanceof NoteBodyValueWidget) {
        String docId = request.getRequestWrapper().getParameterValue(DOC_ID_PARAM);
        // If the widget gives back a null document, handleDocumentRequest returns without writing
        // any content.
        handleDocumentRequest(request, (((NoteBodyValueWidget)widget).getDocument(docId)));
      } else {
        throw new IllegalStateException(FILE_CONTENTS_URL + " cannot be called from a " + widget.getClass().getSimpleName() + " widget");
      }
    } catch (UserDisplayableException ude) {
      // For user-displayable errors, the localized message is both logged and sent as the 500
      // message.
      String errMsg = ude.getLocalizedMessage();
      PLLoggerCategory.SERVER.error(errMsg, ude);
      sendErrorResponse(request, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errMsg);
    } catch (Throwable t) {
      sendErrorResponse(request, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          new UnhandledExceptionLogger(t).asUncaught().asText().getAsString());
    }

  }

  void handleDocumentRequest(WebRequestInfo request, Document document) throws IOException {
    if (document == null) {
      return;
    }

    // The content source is fetched from the plugin configuration on every call, under the name
    // IDocumentContentSource.
    IDocumentContentSourceBase documentSource = (IDocumentContentSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentContentSource");
    DocumentContentsInfo dci = documentSource.getDocumentContentsInfo(document, true);
    // A null contents info means nothing could be rendered, and the error names the document's UID
    // and name.
    if (dci == null) {
      throw new UserDisplayableException(DisplayKey.get("Java.Document.NotFound", document.getDocUID(), document.getName()));
    }

    DocumentsUtilBase.renderDocumentContentsDirectly(document.getName(), dci, getDocumentContentDisposition(request));
  }

  void handleWidgetRequest(WebRequestInfo request, FileValueWidget fileValueWidget) throws IOException {
    if (fileValueWidget == null) {
      return;
    }

    // The widget's model value is cast to WebFile, so a model of any other type fails with
    // ClassCastException and ends as a 500.
    WebFile webFile = (WebFile) fileValueWidget.getModelValue();

    if(webFile == null) {
      throw new UserDisplayableException(DisplayKey.get("Java.Document.Download.Error.WidgetFileNotFound", fileValueWidget.getId()));
    }

    // try-with-resources closes the file stream after copying, even if the copy throws.
    try (InputStream is = webFile.getInputStream()){
      WebFileUtil.copyStreamToClient(webFile.getMIMEType(), webFile.getName(), is, (int) webFile.getSize(), getDocumentContentDisposition(request));
    }
  }

  private ContentDisposition getDocumentContentDisposition(WebRequestInfo request) {
    ContentDisposition documentContentDisposition = ContentDisposition.getTypeByName(request.getRequestWrapper()
        .getParameterValue(CONTENT_DISPOSITION_PARAM));
    // A DEFAULT result is swapped for whatever getDefaultDocumentContentDisposition returns.
    if (documentContentDisposition == ContentDisposition.DEFAULT) {
      documentContentDisposition = ContentDisposition.getDefaultDocumentContentDisposition();
    }
    return documentContentDisposition;
  }

  private boolean checkAuthentication(WebRequestInfo request) throws IOException {
    // getSession() with no argument creates a session if none exists, and such a new session has
    // no service token, so the check fails.
    HttpSession session = request.getRequestWrapper().getRequest().getSession();
    ServiceToken serviceToken = (ServiceToken) session.getAttribute("SVC_TKN");
    // The check passes only when the SVC_TKN attribute is present and reports an authenticated
    // user.
    if(serviceToken != null && serviceToken.isAuthenticatedUser()) {
      return true;
    }
    int responseCode = HttpServletResponse.SC_UNAUTHORIZED;
    // Office existence-discovery requests get 200 instead of 401
    String ua = request.getRequestWrapper().getRequest().getHeader("User-Agent");
    if(ua != null && ua.contains("Microsoft Office Existence Discovery")) {
      responseCode = HttpServletResponse.SC_OK;
    }

    sendErrorResponse(request, responseCode, null);
    return false;
  }

  private void sendErrorResponse(WebRequestInfo request, int responseCode, String msg) throws IOException {
    // Every error path goes through here. sendError commits the response, so no content should be
    // written after it.
    request.getResponse().sendError(responseCode, msg);
  }
}

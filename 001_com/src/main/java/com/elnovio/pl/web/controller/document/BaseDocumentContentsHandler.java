/*
 * Serves the contents of an existing document for request URLs containing "FileContents".
 * handleRequest finds the calling widget by render ID in the navigator chosen for this request. It
 * takes the document from a DocumentLink widget, or from a NoteBodyValue widget using the docID
 * parameter. The package-level overload then fetches the contents from the IDocumentContentSource
 * plugin, sets headers and copies the stream through the base-class helpers.
 */
package com.elnovio.pl.web.controller.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.document.DocumentLinkWidget;
import com.elnovio.pl.web.note.NoteBodyValueWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.document.DocumentContentsInfo;
import gw.plugin.document.IDocumentContentSourceBase;

import java.io.IOException;
import java.io.InputStream;

/**
 * Handles downloading a Document's Contents.
 */
public class BaseDocumentContentsHandler extends BaseContentsHandler implements WebRequestHandler {

  private static final String FILE_CONTENTS_URL = "FileContents";
  private static final String WIDGET_ID_PARAMETER = "widgetID";
  private static final String DOC_ID_PARAMETER = "docID";

  @Override
  public boolean shouldHandleRequest(WebRequestInfo request) {
    // Substring match anywhere in the full request URL, not just the path's last segment.
    return request.getRequestWrapper().getRequest().getRequestURL().indexOf(FILE_CONTENTS_URL) != -1;
  }

  @Override
  public void handleRequest(WebRequestInfo request) throws IOException {
    String widgetID = request.getRequestWrapper().getParameterValue(WIDGET_ID_PARAMETER);

    // getNavigator(request) selects the tab's navigator by thread index or request parameter, so
    // the render ID is looked up in the right tab.
    Widget widget = request.getSession().getNavigator(request).findWidgetByRenderId(widgetID, null);
    DocumentBase document;
    if (widget instanceof DocumentLinkWidget) {
      document = ((DocumentLinkWidget) widget).getDocument();
    } else if (widget instanceof NoteBodyValueWidget) {
      // A note body can link several documents, so the docID parameter chooses one.
      String docId = request.getRequestWrapper().getParameterValue(DOC_ID_PARAMETER);
      document =((NoteBodyValueWidget) widget).getDocument(docId);
    } else {
      throw new IllegalStateException(
          "FileContents.do can only be called from a <DocumentLink> or <NoteBodyInput> widget");
    }

    handleRequest(request, document);
  }

  /**
   * A null document produces no headers and no body.
   */
  void handleRequest(WebRequestInfo request, DocumentBase document) throws IOException {
    if (document != null) {
      DocumentContentsInfo response = getDocumentContents(document);
      setHeaders(request, response.getResponseMimeType(), document.getName());
      InputStream documentStream = response.getInputStream();
      // copyStreamToResponse closes the document stream even if copying fails.
      copyStreamToResponse(documentStream, request);
    }
  }

  private DocumentContentsInfo getDocumentContents(final DocumentBase document) {
    IDocumentContentSourceBase documentSource =
        (IDocumentContentSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentContentSource");
    return documentSource.getDocumentContentsInfo(document, true);
  }
}

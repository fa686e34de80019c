/*
 * Streams the contents of a document that is still being created, taken from the session's
 * DocumentCreationInfo, for request URLs containing "NewContents". It uses the uploaded WebFile
 * when there is one; otherwise it derives the MIME type from the file extension and turns the
 * creation contents into bytes. Headers and copying reuse the base-class helpers.
 */
package com.elnovio.pl.web.controller.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.WebSession;

import gw.api.web.WebFile;
import gw.document.DocumentCreationInfo;
import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseNewDocumentContentsHandler extends BaseContentsHandler implements WebRequestHandler {

  private static final String NEW_CONTENTS_URL = "NewContents";

  @Override
  public void handleRequest(WebRequestInfo request) throws IOException {
    // The session comes from the web controller, not from the request object.
    WebSession session = PLDependencies.getWebController().getSession();
    DocumentCreationInfo creationInfo = session.getCurrentDocumentCreationInfo();
    // With no creation in progress, the request ends without headers or body.
    if (creationInfo != null) {
      WebFile webFile = creationInfo.getFile();
      String mimeType;
      InputStream documentStream;
      // An uploaded file takes precedence over generated creation contents.
      if (webFile != null) {
        mimeType = webFile.getMIMEType();
        documentStream = webFile.getInputStream();
      } else {
        mimeType = PLDependencies.getMimeTypeManager().getMimeType(creationInfo.getDocumentCreationFileExt());
        documentStream = new ByteArrayInputStream(StreamUtil.toBytes(creationInfo.getDocumentCreationContents()));
      }

      // Set content type
      setHeaders(request, mimeType, creationInfo.getDocument().getName());
      copyStreamToResponse(documentStream, request);
    }
  }

  @Override
  public boolean shouldHandleRequest(WebRequestInfo request) {
    return request.getRequestWrapper().getRequest().getRequestURL().indexOf(NEW_CONTENTS_URL) != -1;
  }

  @Override
  protected DocumentBase getDocumentFromAdapter(String publicID) {
    // This handler serves only unsaved contents, so retrieving a stored document through the
    // metadata adapter is rejected.
    throw new UnsupportedOperationException(
        "getDocumentFromAdapter should not be called on NewDocumentContentsHandler");
  }
}

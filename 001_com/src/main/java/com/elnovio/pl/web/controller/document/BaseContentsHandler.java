package com.elnovio.pl.web.controller.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.util.Assert;

import gw.api.system.PLConfigParameters;
import gw.plugin.document.IDocumentMetadataSourceBase;
import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

/**
 * Shared helpers for writing document contents to the HTTP response.
 */
public abstract class BaseContentsHandler {

  /**
   * A null mimeType leaves the content type unset. The file name is docName plus the extension for
   * the MIME type.
   */
  protected void setHeaders(WebRequestInfo request, String mimeType, String docName) {
    if (mimeType != null) {
      request.getResponse().setContentType(mimeType);
    }

    // The Content-Disposition mode comes from configuration. Note that you can't actually
    // instruct the browser to download to a file in a particular location; the only thing
    // you can do is suggest a file name (e.g. foo.pdf).
    String cdMode = PLConfigParameters.DocumentContentDispositionMode.getValue();
    // Make sure docName includes the file extension to ensure the correct mime type.
    String filename = docName + PLDependencies.getMimeTypeManager().getFileExtension(mimeType);
    try {
      // URLEncoder encodes a space as '+', which this header does not read as a space. For
      // example, "my doc.pdf" becomes "my+doc.pdf" and then "my%20doc.pdf".
      filename = URLEncoder.encode(filename, "UTF-8");
      // Replace any '+' characters with %20
      filename = StringUtils.replace(filename, "+", "%20");
    } catch (UnsupportedEncodingException e) {
      // The Java platform always supports UTF-8, so this branch is not reached in practice.
      Assert.check("UTF-8 encoding must be supported");
    }
    request.getResponse().setHeader("Content-Disposition", (cdMode + "; filename=\"" + filename + "\""));

    // When the request carries sslCacheBug, the response may be cached privately for 15 seconds
    // instead of getting the no-cache headers.
    if (request.getRequestWrapper().getRequest().getParameter("sslCacheBug") != null) {
      request.getResponse().setHeader("Cache-Control", "private, max-age=15");
      request.getResponse().setDateHeader("Expires", 0);
    } else {
      request.setNoCacheHeadersOnResponse();
    }
  }

  /**
   * The input stream is always closed, even when the copy fails. The servlet output stream is only
   * flushed here.
   */
  protected void copyStreamToResponse(InputStream urlIn, WebRequestInfo request) throws IOException {
    try {
      OutputStream servletOut = request.getResponse().getOutputStream();
      StreamUtil.copy(urlIn, servletOut);
      servletOut.flush();
    } finally {
      StreamUtil.close(new Closeable[]{urlIn});
    }
  }

  /**
   * The retrieved document is marked as not needing persistence. Any failure, including a null
   * result, is rethrown wrapped in a RuntimeException.
   */
  protected DocumentBase getDocumentFromAdapter(String publicID) {
    try {
      IDocumentMetadataSourceBase docAdapter = (IDocumentMetadataSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentMetadataSource");
      DocumentBase documentBase = docAdapter.retrieveDocument(publicID);
      documentBase.setPersistenceRequired(false);
      return documentBase;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}

/*
 * Builder that streams a download into the current HTTP response. A static factory picks the body
 * source (a WebFile, a File or any InputStreamSupplier), and chained setters fill the optional
 * type, file name, size, disposition and success-marking flag. send() then writes the headers and
 * copies the body. The supplier is called only inside send, so the source is opened there and
 * closed there. When marking is on, DownloadStatusHandler records whether the copy succeeded or
 * failed for the current request.
 */
package com.elnovio.pl.web.util;

import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.document.DownloadStatusHandler;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.WebFile;
import gw.api.web.media.InputStreamSupplier;
import gw.document.ContentDisposition;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.entity.mime.MIME;

public class WebResponse {
  private final InputStreamSupplier _inputStream;
  private String _contentType;
  private String _fileName;
  /**
   * -1 means no size was given, and send then leaves Content-Length unset.
   */
  private int _size = -1;
  private boolean _markRequest;
  private ContentDisposition _contentDisposition = ContentDisposition.getDefaultContentDisposition();

  public static WebResponse withWebFile(WebFile webFile) {
    return new WebResponse(webFile::getInputStream);
  }

  public static WebResponse withFile(File file) {
    return new WebResponse(() -> new FileInputStream(file));
  }

  public static WebResponse withInputStreamSupplier(InputStreamSupplier inputStream) {
    return new WebResponse(inputStream);
  }

  private WebResponse(InputStreamSupplier inputStreamSupplier) {
    _inputStream = inputStreamSupplier;
  }

  public WebResponse contentType(String contentType) {
    _contentType = contentType;
    return this;
  }

  public WebResponse fileName(String fileName) {
    _fileName = fileName;
    return this;
  }

  public WebResponse size(int size) {
    _size = size;
    return this;
  }

  public WebResponse markRequestAsSuccessful() {
    _markRequest = true;
    return this;
  }

  public WebResponse contentDisposition(ContentDisposition contentDisposition) {
    _contentDisposition = contentDisposition;
    return this;
  }

  private static void setRequiredHeaders( HttpServletResponse response )
  {
    // Headers to keep the browser from caching the response.
    response.setHeader("Expires", "0");
    response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
    response.setHeader("Pragma", "public");
  }

  private InputStream getInputStream() throws IOException {
    return _inputStream.get();
  }

  public void send() throws IOException {
    final WebController webController = PLDependencies.getWebController();
    // Normal page rendering is turned off because the body of this response is the file itself.
    webController.disableNormalRendering();
    final HttpServletResponse response = webController.getResponse();
    webController.setRequiredDynamicHeaders(response);

    if (_contentType != null) {
      response.setContentType(_contentType);
    }
    if ( _size >= 0 ) {
      response.setContentLength(_size);
    }

    String fileName = _fileName;
    // The extension is derived from the content type. When it is not blank and the name lacks it,
    // it is appended; e.g. if it is ".pdf", "report" becomes "report.pdf" and "report.pdf" stays
    // as is. A null name skips this.
    String fileExtension = PLDependencies.getMimeTypeManager().getFileExtension(_contentType);
    if (StringUtils.isNotBlank(fileExtension) && fileName != null) {
      if (!fileName.endsWith(fileExtension)) {
        fileName += fileExtension;
      }
    }

    setRequiredHeaders(response);
    String contentDispositionHeader = _contentDisposition.toString();
    if (!Strings.isNullOrEmpty(fileName)) {
      String encodedFilename = FileUtil.RFC5987EncodeFileName(fileName);
      // The encoded name goes into both the RFC 5987 filename* form, with the charset prefix and
      // an empty language tag, and the plain filename form.
      contentDispositionHeader += "; filename*=" + MIME.UTF8_CHARSET + "''" + encodedFilename + "; filename=" + encodedFilename;
    }
    // All headers are set before the body is copied, since writing the body can commit the
    // response.
    response.setHeader("Content-Disposition", contentDispositionHeader);

    try {
      // try-with-resources closes the source before the catch runs. An IOException from opening
      // the source or copying it ends up in the catch.
      try (InputStream inputStream = getInputStream()) {
        StreamUtil.copy(inputStream, response.getOutputStream());
      }
    } catch (IOException e) {
      if (_markRequest) {
        // The failure record carries the download widget's render id, or null when the request has
        // no download widget; the exception is rethrown afterwards.
        String widgetId = RequestAttributeUtil.getDownloadWidget().map(Widget::getRenderId).orElse(null);
        DownloadStatusHandler.markRequestAsFailed(webController.getRequestInfo(), widgetId, e);
      }
      throw e;
    }

    // Success is recorded only after the whole body was copied without an IOException.
    if (_markRequest) {
      DownloadStatusHandler.markRequestAsSuccessful(webController.getRequestInfo());
    }
  }
}

/*
 * Creates the request wrapper for a servlet request. It chooses a multipart wrapper when the
 * Content-type header begins with multipart/form-data and a simple wrapper otherwise. The wrapper
 * is stored as a request attribute, so repeated build calls for the same request return the same
 * instance.
 */
package com.elnovio.pl.web.controller.request;

import javax.servlet.http.HttpServletRequest;

public class WebRequestWrapperFactory {
  private static final String CONTENT_TYPE_HEADER = "Content-type";
  private static final String MULTIPART_FORM_DATA = "multipart/form-data";
  public static WebRequestWrapper build(HttpServletRequest request) {
    WebRequestWrapper requestWrapper = (WebRequestWrapper) request.getAttribute(WebRequestWrapper.REQUEST_WRAPPER_ATTRIB);
    WebRequestWrapper webRequestWrapper;
    if (requestWrapper != null)
    {
      return requestWrapper;
    }
    if (isMultipartContent(request))
    {
      webRequestWrapper = new MultiPartWebRequestWrapper(request);
    } else {
      webRequestWrapper = new SimpleWebRequestWrapper(request);
    }
    request.setAttribute(WebRequestWrapper.REQUEST_WRAPPER_ATTRIB, webRequestWrapper);
    return webRequestWrapper;
  }

  public static boolean isMultipartContent(HttpServletRequest request)
  {
    String contentType = request.getHeader("Content-type");
    // A missing header counts as not multipart, and the prefix check also accepts values with
    // parameters such as "multipart/form-data; boundary=x".
    return (contentType != null) && (contentType.startsWith("multipart/form-data"));
  }
}

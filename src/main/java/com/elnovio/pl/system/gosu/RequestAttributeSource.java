/*
 * Attribute source backed by the attributes of the current HTTP servlet request, reached through
 * the platform web controller. When there is no web controller, no request wrapper or no request,
 * each operation falls back to the base AttributeSource. Refresh callbacks do nothing, so type
 * refreshes leave request attributes in place.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;

import gw.lang.reflect.RefreshRequest;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * RequestAttributeSource uses the attributes of the current HttpServletRequest.
 * If there is no current request, it falls back to the base implementation.
 */
class RequestAttributeSource extends AttributeSource {

  private static final RequestAttributeSource INSTANCE = new RequestAttributeSource();

  public static RequestAttributeSource instance() {
    return INSTANCE;
  }

  private RequestAttributeSource() { }

  @SuppressWarnings({"unchecked"})
  public boolean hasAttribute(String strAttr) {
    HttpServletRequest request = getHttpServletRequest();
    if (request == null) return super.hasAttribute(strAttr);

    // Scans all attribute names one by one and compares each name's toString with strAttr, so a
    // request with no attributes returns false.
    for (Enumeration e = request.getAttributeNames(); e.hasMoreElements();) {
      if (e.nextElement().toString().equals(strAttr)) return true;
    }
    return false;
  }

  public Object getAttribute(String strAttr) {
    HttpServletRequest request = getHttpServletRequest();
    if (request == null) return super.getAttribute(strAttr);

    // Returns null both for a missing attribute and for one stored as null; use hasAttribute to
    // tell these apart.
    return request.getAttribute(strAttr);
  }

  public void setAttribute(String strAttr, Object value) {
    HttpServletRequest request = getHttpServletRequest();
    if (request == null) {
      super.setAttribute(strAttr, value);
    } else {
      request.setAttribute(strAttr, value);
    }
  }

  public void refreshedTypes(RefreshRequest request) {
  }

  public void refreshed() {
  }

  private static HttpServletRequest getHttpServletRequest()
  {
    // A null web controller or a controller without a current request both give null, which makes
    // callers use the base implementation.
    WebRequestWrapper requestWrapper = PLDependencies.getWebController() == null ? null : PLDependencies.getWebController().getRequest();
    HttpServletRequest request = null;
    if(requestWrapper != null)
    {
      request = requestWrapper.getRequest();
    }
    return request;
  }
}

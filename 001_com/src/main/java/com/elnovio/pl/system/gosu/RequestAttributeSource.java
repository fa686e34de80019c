/*
 * Exposes the attributes of the current HTTP servlet request to Gosu through a single shared
 * AttributeSource instance. Each call looks up the request again, first from the web controller's
 * request wrapper and otherwise from the Axis message context of a JAX-RPC call. When no request
 * is found, reads and writes fall back to the superclass storage, except on a clustered batch
 * server, where they throw an evaluation exception. The type-change callbacks do nothing.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;

import gw.lang.GosuShop;
import gw.lang.reflect.IType;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

class RequestAttributeSource extends AttributeSource {
  private static final RequestAttributeSource INSTANCE = new RequestAttributeSource();

  public static RequestAttributeSource instance() {
    return INSTANCE;
  }

  private RequestAttributeSource() {
  }

  /**
   * Checks for the name by scanning every attribute name of the request and comparing its string
   * form. Unlike getAttribute and setAttribute, this method never throws on a clustered batch
   * server: with no request it always defers to the superclass.
   */
  public boolean hasAttribute(String strAttr) {
    HttpServletRequest request = getHttpServletRequest();

    if (request == null) {
      return super.hasAttribute(strAttr);
    }

    Enumeration e = request.getAttributeNames();
    while (e.hasMoreElements()) {
      if (e.nextElement().toString().equals(strAttr)) {
        return true;
      }
    }
    return false;
  }

  public Object getAttribute(String strAttr) {
    HttpServletRequest request = getHttpServletRequest();
    if (request == null) {
      // A batch server with clustering enabled fails here instead of using the superclass storage.
      if (isExclusiveBatchServer()) {
        throw GosuShop.createEvaluationException("No HTTP request available in this context.");
      }
      return super.getAttribute(strAttr);
    } else {
      return request.getAttribute(strAttr);
    }

 }

  public void setAttribute(String strAttr, Object value) {
    HttpServletRequest request = getHttpServletRequest();
    if (request == null) {
      if (isExclusiveBatchServer()) {
        throw GosuShop.createEvaluationException("No HTTP request available in this context.");
      }
      super.setAttribute(strAttr, value);
    } else {
      request.setAttribute(strAttr, value);
    }
  }

  @Override
  public Runnable createdType(String fullyQualifiedTypeName) {
    return null;
  }

  @Override
  public void deletedType(String fullyQualifiedTypeName) {
  }

  @Override
  public void refreshedType(IType type, boolean changed) {
  }

  @Override
  public void refreshed() {
  }

  /**
   * Tries the web controller's wrapper first. Only when there is no controller or no wrapped
   * request does it read the servlet request stored in the Axis context. The result is null when
   * neither source has one.
   */
  private static HttpServletRequest getHttpServletRequest() {
    WebRequestWrapper requestWrapper = PLDependencies.getWebController() == null ? 
          null : PLDependencies.getWebController().getRequest();

    HttpServletRequest request = null;
    if (requestWrapper == null) {
      // JAX-RPC web service, using Axis
      MessageContext mc = MessageContext.getCurrentContext();
      if (mc != null) {
        request = (HttpServletRequest) mc.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
      }
    } else {
      request = requestWrapper.getRequest();
    }
    return request;
  }

  /**
   * Both conditions must hold. A batch server without clustering still falls back to the
   * superclass.
   */
  private boolean isExclusiveBatchServer() {
    return (GWEnvironmentLibrary.instance().isBatchServer() && 
          ServerDependencies.getClusteringComponent().isClusteringEnabled());
  }
}

package com.elnovio.integration;

import com.elnovio.pl.rest.dispatch.SwaggerRestDispatcher;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.servlet.GosuServlet;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;

import gw.internal.xml.ws.server.PLWebservicesServlet;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for integration code (i.e. REST APIs)
 */
public class IntegrationUtil {
  /**
   * <strong>WARNING: Internal Use Only!</strong>
   *
   * @return the HttpServletRequest which thread is currently scoped to, null if not within the scope of a
   * request to an embedded web application.
   */
  public static HttpServletRequest getScopingRequest() {
    // Sources are tried in fixed order, and the first non-null request wins. The last fallback is
    // the web controller's wrapped request, or null.
    HttpServletRequest rtn = GosuServlet.getRequest();
    if (rtn != null) {
      return rtn;
    }

    rtn = SwaggerRestDispatcher.getRequest();
    if (rtn != null) {
      return rtn;
    }

    // WSI_HTTP_REQUEST is read only when this thread has a request-local map.
    if (PLWebservicesServlet.hasRequestLocalMapForCurrentThread()) {
      return PLWebservicesServlet.WSI_HTTP_REQUEST.get();
    }

    // attempt to get request from webcontroller
    return Optional.ofNullable(PLDependencies.getWebController()).map(WebController::getRequest).map(WebRequestWrapper::getRequest).orElse(null);
  }
}

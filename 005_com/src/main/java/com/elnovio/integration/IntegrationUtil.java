/*
 * Returns the HTTP request that scopes the current thread. It asks its sources in a fixed order
 * (Gosu servlet, Swagger REST dispatcher, web-services servlet, web controller) and returns from
 * the first one that has a request. It returns null if none has one.
 */
package com.elnovio.integration;

import com.elnovio.pl.rest.dispatch.SwaggerRestDispatcher;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.servlet.GosuServlet;
import com.elnovio.pl.web.controller.WebController;

import gw.internal.xml.ws.server.PLWebservicesServlet;

import javax.servlet.http.HttpServletRequest;

public class IntegrationUtil {
  public static HttpServletRequest getScopingRequest()
  {
    HttpServletRequest rtn = GosuServlet.getRequest();
    if (rtn != null) {
      return rtn;
    }

    rtn = SwaggerRestDispatcher.getRequest();
    if (rtn != null) {
      return rtn;
    }

    // Once this thread has a request-local map, the web-services value is returned as stored, even
    // if it is null, and the web controller is not consulted.
    if (PLWebservicesServlet.hasRequestLocalMapForCurrentThread()) {
      return (HttpServletRequest)PLWebservicesServlet.WSI_HTTP_REQUEST.get();
    }

    WebController webController = PLDependencies.getWebController();
    if (webController != null) {
      return webController.getRequest().getRequest();
    }

    return null;
  }
}

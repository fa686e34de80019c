package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Per-request state of the web tier: session, navigator, current request and response, and current
 * window.
 */
public interface WebController extends Startable
{
  public void handleRequest( HttpServletRequest servletRequest, HttpServletResponse servletResponse );

  public WebSession getSession();

  public Navigator getNavigator();
  
  /**
   * RequestAttributeUtil stores all request-scoped attributes through this wrapper, so it must
   * return the request now being handled.
   */
  public WebRequestWrapper getRequest();

  public HttpServletResponse getResponse();

  public FrameId getCurrentWindow();

  public void setCurrentWindow( FrameId frameId );

  String getBaseURL();

  /**
   * Creates the WebRequestInfo for a servlet request and response pair; clearRequestInfo discards
   * it.
   */
  WebRequestInfo setupRequestInfo( HttpServletRequest request, HttpServletResponse response );

  void clearRequestInfo();

  void setRequiredDynamicHeaders( HttpServletResponse response );

  /**
   * Request that normal rendering of the request not be done.  This is useful
   * to prevent the destination from being rendered if the contents are being
   * written to by non-standard means.
   */
  void disableNormalRendering();

  WebRequestInfo getRequestInfo();
  
  //Returns the directory that static resources (images, stylesheets, etc) are located at, typically without localized content
  public String getResourcesDir();
  //Returns the directory that localized static resources (legal text, etc) are located at
  public String getLocalizedResourcesDir();
}

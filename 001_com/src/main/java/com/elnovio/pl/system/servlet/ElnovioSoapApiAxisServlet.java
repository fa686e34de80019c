/*
 * Runs Axis SOAP calls inside the server's request lifecycle. init reads the product-enabled flag
 * and, only when enabled, sets up the root directory and logging before the Axis init. Each
 * service call then picks session handling from the query string and deploys the web services onto
 * the Axis engine. It holds the idle lock's read side, sets PermCheck, and waits for the startup
 * run level when enabled. Only then does it delegate to Axis and, afterwards, clear the
 * permission, call context and service token.
 */
package com.elnovio.pl.system.servlet;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.webservices.SOAPAuthAndContextHandler;
import com.elnovio.pl.web.controller.WebServlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.axis.transport.http.AxisServlet;

/**
 * Servlet which subclasses the AxisServlet in order to deploy the web services
 * and run each call with the permission and call context cleaned up afterwards.
 */
public final class ElnovioSoapApiAxisServlet extends AxisServlet {

  /**
   * Set once in init; when false, the Axis init is skipped and service does not wait for the
   * startup run level.
   */
  private boolean _enabled;

  public void init(ServletConfig config) throws ServletException {
    _enabled = GWProduct.enableProduct(config.getServletContext());
    if(_enabled) {
      ServletUtilities.setupRootDirAndLogging(config.getServletContext());
      super.init(config);
    }
  }

  /**
   * @see AxisServlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
   */
  public final void service(ServletRequest request, ServletResponse response)
      throws IOException, ServletException {

    // Adjust the session based on the query string parameter
    if (request instanceof HttpServletRequest) {
      HttpServletRequest httpRequest = (HttpServletRequest) request;
      // Only a query string exactly "stateful", in any case, creates a session: "?STATEFUL" gives
      // true, while "?stateful&x=1" or no query gives false, so an existing session is reused but
      // none is made.
      boolean createSession = "stateful".equalsIgnoreCase(httpRequest.getQueryString());
      httpRequest.getSession(createSession);
    }

    try {
      // Deployment is requested on every call before delegating; any failure is rethrown
      // unchecked.
      PLDependencies.getWebServices().deploy(getEngine());
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }

    // The read lock covers the whole call and is released in the outer finally even if the inner
    // cleanup throws.
    WebServlet.getIdleLock().lockRead();
    try {
      PermCheck.set();
      try {
        if (_enabled) {
          // Blocks the request until the server has reached its startup run level.
          InitTab.getInstance().waitForElnovioStartupRunLevel();
        }
        super.service(request, response);
      } catch (Exception e) {
        throw new RuntimeException(e);
      } finally {
        // This cleanup runs whether or not the call succeeds, so the state set for this call does
        // not remain afterwards.
        PermCheck.reset();
        SOAPAuthAndContextHandler.flushCallContext();
        PLDependencies.getCommonDependencies().setServiceToken(null);
      }
    }
    finally {
      WebServlet.getIdleLock().unlockRead();
    }

  }


}

/*
 * Streams a load history report, chosen by the public ID in the publicID request parameter, to
 * authenticated callers over GET or POST. handleRequest asks a new LoadHistoryHelper for the
 * report's stream and copies it to the response as a zip, or sends 404 when none is returned.
 */
package gw.database;

import gw.api.tools.LoadHistoryHelper;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.servlet.AbstractBasicAuthenticationServlet;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class LoadInfoDownloadServlet extends AbstractBasicAuthenticationServlet implements IGosuClassObject {

  static {
    GosuClassPathThing.init();
  }
  
  /**
   * Name of the request parameter carrying the report's public ID; it is passed to the lookup as
   * is, and is null when the parameter is absent.
   */
  static String PUBLIC_ID = "publicID";

  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    handleRequest(req, resp);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    handleRequest(req, resp);
  }
  
  @Override
  public boolean isAuthenticationRequired(HttpServletRequest req) {
    return true;
  }
  
  public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    
    // Get report
    LoadHistoryHelper api = new LoadHistoryHelper();
    InputStream report = api.getReport(req.getParameter(PUBLIC_ID));
    
    // A null stream from the helper is the only not-found signal; 404 is sent and nothing is
    // copied.
    if (report == null) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No report found for that ID.");
    }
    else {
      resp.setContentType("application/x-zip-compressed");
      StreamUtil.copy(report, resp.getOutputStream());
    }
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}

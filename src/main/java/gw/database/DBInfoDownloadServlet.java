/*
 * Serves a database performance report, chosen by the public ID in the reportid request parameter,
 * to authenticated callers over GET or POST. handleRequest loads the DBPerfReport entity and
 * answers by its status: the zipped download on success, the error text on failure, or a
 * still-running notice.
 */
package gw.database;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.DBPerfReport;
import entity.KeyableBean;

import gw.api.tools.PerfReportHelper;
import gw.entity.IEntityType;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.servlet.AbstractBasicAuthenticationServlet;
import gw.util.StreamUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class DBInfoDownloadServlet extends AbstractBasicAuthenticationServlet implements IGosuClassObject {

  static {
    GosuClassPathThing.init();
  }
  
  /**
   * Name of the request parameter holding the report's public ID; it is read for the log line, for
   * the lookup and, when the report is running, for the reply text.
   */
  static String REPORT_ID = "reportid";

  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    handleRequest(req, resp);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    handleRequest(req, resp);
  }
  
  /**
   * Returns true for every request, so no request to this servlet is treated as exempt from
   * authentication.
   */
  @Override
  public boolean isAuthenticationRequired(HttpServletRequest req) {
    return true;
  }
  
  public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    PLLoggerCategory.SERVER_DATABASE.info("Received request for report id: " + req.getParameter(REPORT_ID));
    
    // Get report
    KeyableBean reportBean = PLDependencies.getCoreFinder().baseFindByPublicId(
        (IEntityType) TypeSystem.getByFullName("entity.DBPerfReport", "_default_"), req.getParameter(REPORT_ID));
    // The finder returns a KeyableBean; a non-null result that is not a DBPerfReport goes through
    // the Gosu runtime coercer, while null or an actual DBPerfReport is simply cast.
    DBPerfReport report = (!(reportBean instanceof DBPerfReport) && (reportBean != null)) ?
        (DBPerfReport) TypeAsTransformer.coerceValue(reportBean,
            TypeSystem.getByFullName("entity.DBPerfReport", "_default_"), RuntimeCoercer.instance()) :
            (DBPerfReport) reportBean;
            
    
    // An ID that finds no report gets a 404.
    if (report == null) {
      PLLoggerCategory.SERVER_DATABASE.debug("DEBUG:  No report found for that ID.");
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No report found for that ID.");
    } else if (report.getStatus() != null
        && report.getStatus() == PerfReportHelper.DBPerfReportStatus.SUCCESS.getValue()) {
      //*** SUCCESS
      resp.setContentType("application/x-zip-compressed");
      // The content type is set before the output stream is written, because headers cannot change
      // once the response is committed.
      StreamUtil.copy(report.getPerfDownload().toInputStream(), resp.getOutputStream());
    }
    else if (report.getStatus() != null
        && report.getStatus() == PerfReportHelper.DBPerfReportStatus.FAILED.getValue()) {
      //*** FAILED
      resp.setContentType("text/plain");
      resp.getOutputStream().print(report.getErrorMessages());
    }
    else if (report.getStatus() != null
        && report.getStatus() == PerfReportHelper.DBPerfReportStatus.RUNNING.getValue()) {
      //*** DEBUG
      PLLoggerCategory.SERVER_DATABASE.debug("DEBUG:  Report.Status is RUNNING");
      //*** RUNNING
      resp.setContentType("text/plain");
      // A null status, or one matching none of SUCCESS, FAILED or RUNNING, skips all three
      // branches, and the response gets no body or content type.
      resp.getOutputStream().print("Report with ID " + req.getParameter(REPORT_ID) + " is still running.");      
    }    
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}

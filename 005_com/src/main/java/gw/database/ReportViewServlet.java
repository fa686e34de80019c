package gw.database;

import com.elnovio.pl.perfdownload.platform.analyzer.reportview.ReportViewServletHandler;

import gw.api.system.server.ServerModeUtil;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.Function1;
import gw.lang.parser.EvaluationException;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the dev report views. Overriding service routes every HTTP method to the same handler.
 */
@SuppressWarnings("serial")
public class ReportViewServlet extends HttpServlet implements IGosuClassObject {

  static {
    GosuClassPathThing.init();
  }

  /**
   * Tells whether a url path matches this servlet.  The slash is part of the regex so that it matches
   * reportview and reportview/ but not reportview-2.
   */
  public static class PathMatchesFunction extends Function1 {
    static {
      GosuClassPathThing.init();
    }

    @Override
    public final Object invoke(Object url) {
      // String.matches needs the whole path to match. "/reportview" and "/reportview/a" match, but
      // "/reportview-2" does not. A non-String argument throws ClassCastException.
      return ((String) url).matches("/reportview(/.*)?");
    }
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) {
    handleRequest(req, resp);
  }

  /**
   * Serves the dev reports.  Only available in dev mode; otherwise an {@link EvaluationException} is thrown.
   */
  public void handleRequest(HttpServletRequest req, HttpServletResponse resp) {
    try {
      // Outside dev mode nothing reaches the handler, and the exception goes up to the container.
      if (!ServerModeUtil.isDev()) {
        throw new EvaluationException("Only available in dev mode");
      } else {
        ReportViewServletHandler.getInstance().handleRequest(req, resp);
      }
    } catch (Throwable thrown) {
      // rethrow never returns normally. The leading throw only satisfies the compiler.
      throw rethrow(thrown);
    }
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  // Rethrows any throwable without having to declare checked exceptions
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so checked throwables leave without
    // being declared or wrapped.
    throw (T) thrown;
  }
}

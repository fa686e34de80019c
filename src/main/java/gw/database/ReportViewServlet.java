package gw.database;

import com.elnovio.pl.perfdownload.platform.analyzer.reportview.ReportViewServletHandler;

import gw.api.system.server.ServerModeUtil;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.Function1;
import gw.lang.parser.EvaluationException;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.servlet.Servlet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import manifold.internal.runtime.Bootstrap;

public class ReportViewServlet extends HttpServlet implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  /**
   * Matches "/reportview" alone or followed by a slash and any path, e.g. "/reportview/x", but not
   * "/reportviewx".
   */
  public static class block_0_ extends Function1 {
    static {
      Bootstrap.init();
    }

    @Override
    public final Object invoke(Object arg) {
      String uri = (String) arg;
      return uri.matches("/reportview(/.*)?");
    }
  }

  /**
   * The class's annotation @Servlet(block_0_), which Java cannot put on the class: GosuServlet serves this servlet
   * on the path block_0_ accepts, and hands it that path (/reportview/<name>/<sub path>) as the path info.
   */
  public static Object[] $annotations() {
    return new Object[]{ new Servlet( new block_0_() ) };
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) {
    handleRequest(req, resp);
  }

  public void handleRequest(HttpServletRequest req, HttpServletResponse resp) {
    try {
      // Every request is refused outside dev mode, and the check runs before the handler, so
      // nothing is served there.
      if (!ServerModeUtil.isDev()) {
        final Object message = "Only available in dev mode";
        if (message instanceof Throwable) {
          throw (Throwable) message;
        } else {
          throw new EvaluationException((String) message);
        }
      }
      ReportViewServletHandler.getInstance().handleRequest(req, resp);
    } catch (Throwable t) {
      // Passes the original throwable on unchanged, checked ones included, instead of wrapping it.
      throw rethrow(t);
    }
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

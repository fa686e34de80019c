/*
 * Serves GET and POST alike by routing both to handleRequest, which hands the request to
 * AboutServletHandler and rethrows any failure unchecked through sneakyThrow. The nested
 * AboutPathBlock is a one-argument function that tells whether a request path is the about path.
 */
package gw.api.about;

import com.elnovio.pl.config.about.AboutServletHandler;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.Function1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.servlet.AbstractBasicAuthenticationServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import manifold.internal.runtime.Bootstrap;

/**
 * Serves the about page through AboutServletHandler; authentication is always required.
 */
public class AboutServlet extends AbstractBasicAuthenticationServlet implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp) {
    handleRequest(req, resp);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp) {
    handleRequest(req, resp);
  }

  @Override
  public boolean isAuthenticationRequired(HttpServletRequest req) {
    return true;
  }

  public void handleRequest(HttpServletRequest req, HttpServletResponse resp) {
    try {
      AboutServletHandler.handleRequest(req, resp);
    } catch (Throwable thrown) {
      // sneakyThrow never returns normally; the throw keyword only satisfies the compiler, and the
      // caught Throwable itself propagates with its original type and stack trace.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so no ClassCastException occurs and a checked exception
    // escapes a method that does not declare it.
    throw (T) thrown;
  }

  public static class AboutPathBlock extends Function1 {
    static {
      Bootstrap.init();
    }

    public AboutPathBlock() {
      super();
    }

    @Override
    public final Object invoke(Object path) {
      // String.matches must match the whole string, so "/about/" or "/about?x=1" give false; an
      // argument that is not a String throws ClassCastException.
      return ((String) path).matches("/about");
    }
  }

}

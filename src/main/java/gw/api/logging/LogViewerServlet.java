/*
 * HTTP servlet that passes every request to LogViewerServletHandler. The Manifold bootstrap is
 * initialized when the class loads. The nested block_0_ is the path predicate returned through
 * $annotations, and getIntrinsicType exposes the Gosu runtime type of the instance.
 */
package gw.api.logging;

import com.elnovio.pl.system.logging.LogViewerServletHandler;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.Function1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.servlet.Servlet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import manifold.internal.runtime.Bootstrap;

public class LogViewerServlet extends HttpServlet implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  public static class block_0_ extends Function1 {
    static {
      // The nested class has its own initializer because it can be loaded and invoked without the
      // outer class's static block having run.
      Bootstrap.init();
    }

    @Override
    public final Object invoke( Object o ) {
      String uri = (String) o;
      // String.matches must match the whole URI, so only "/logviewer" itself passes;
      // "/logviewer/x" does not.
      return uri.matches( "/logviewer" );
    }
  }

  /**
   * The class's annotation @Servlet(block_0_), which Java cannot put on the class: GosuServlet serves this servlet
   * on the path block_0_ accepts.
   */
  public static Object[] $annotations() {
    return new Object[]{ new Servlet( new block_0_() ) };
  }

  @Override
  protected void service( HttpServletRequest req, HttpServletResponse resp ) {
    handleRequest( req, resp );
  }

  public void handleRequest( HttpServletRequest req, HttpServletResponse resp ) {
    try {
      LogViewerServletHandler.handleRequest( req, resp );
    } catch( Throwable t ) {
      // rethrow never returns. Writing throw lets the compiler treat this branch as ending, and
      // checked exceptions leave service undeclared and unwrapped.
      throw rethrow( t );
    }
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType( this );
  }

  // Rethrows any throwable, checked or not, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
    throw (T) thrown;
  }
}

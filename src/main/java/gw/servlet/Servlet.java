/*
 * Annotation for servlet types that pairs an optional servlet path with a path-matching function.
 * A pattern string is wrapped in a matcher that calls FilenameUtils.wildcardMatch, while a
 * supplied function is used as given. matchesPath hands each request path to that function.
 */
package gw.servlet;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.function.Function1;
import gw.lang.function.IFunction1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

import org.apache.commons.io.FilenameUtils;

@AnnotationUsage(target = UsageTarget.TypeTarget, usageModifier = UsageModifier.One)
public class Servlet implements IServletAnnotation, IGosuClassObject {

  IFunction1<Boolean,String> _pathMatcher;
  String _servletPath;

  /**
   * Leaves _servletPath null, so getServletPath returns null until setServletPath is called.
   */
  public Servlet(String pathMatch) {
    _pathMatcher = new WildcardPathMatcher(pathMatch);
  }

  public Servlet(IFunction1<Boolean, String> pathMatcher) {
    _pathMatcher = pathMatcher;
  }

  public Servlet(String servletPath, String pathMatch) {
    _servletPath = servletPath;
    _pathMatcher = new ServletPathMatcher(pathMatch);
  }

  public Servlet(String servletPath, IFunction1<Boolean, String> pathMatcher) {
    _servletPath = servletPath;
    _pathMatcher = pathMatcher;
  }

  public String getServletPath() {
    return _servletPath;
  }

  public void setServletPath(String servletPath) {
    _servletPath = servletPath;
  }

  public boolean matchesPath(String path) {
    // A null path becomes the empty string, which still matches a pattern of "*" but not "/x*".
    return _pathMatcher.invoke( (path == null ? "" : path) );
  }

  public class ServletPathMatcher extends Function1 {

    private final String[] pathPattern;
    public ServletPathMatcher(String pattern) {
      pathPattern = new String[]{pattern};
    }
    public final Object invoke(Object path) {
      String p = (String) path;
      return FilenameUtils.wildcardMatch( p, pathPattern[0] );
    }
  }


  public class WildcardPathMatcher extends Function1 {
    private final String[] pathPattern;
    public WildcardPathMatcher(String pattern) {
      pathPattern = new String[]{pattern};
    }
    /**
     * Behaves the same as ServletPathMatcher; only the constructor that creates it differs.
     */
    public final Object invoke(Object path)
    {
      String p = (String) path;
      return FilenameUtils.wildcardMatch( p, pathPattern[0] );
    }
  }


  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
  

  static {
    Bootstrap.init();
  }

}

/*
 * Annotation value that names a servlet path and decides which request paths it answers. The path
 * matcher is either a given one-argument function returning Boolean, or one built from a glob
 * pattern with FilenameUtils.wildcardMatch, where "*" matches any run of characters and "?"
 * matches one. matchesPath turns a null path into an empty string and unboxes the matcher's
 * result. The usage settings allow one such annotation per type.
 */
package gw.servlet;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.function.Function1;
import gw.lang.function.IFunction1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import org.apache.commons.io.FilenameUtils;

@AnnotationUsage(target = UsageTarget.TypeTarget, usageModifier = UsageModifier.One)
public class Servlet implements IGosuClassObject, IServletAnnotation{
  
    String _servletPath;
  
    IFunction1 _pathMatcher;

  
    //
  // Constructors
  //
  
  /**
   *  Pattern is a glob-style pattern
   */
  
  public Servlet(final String pattern)
  {
    super();
    // The pattern sits in a one-element array that the anonymous matcher reads on each call; it is
    // filled in after the matcher is built.
    final String[] pathPattern = new String[]{null};
    _pathMatcher = new Function1(){
      public final Object invoke(Object p0)
      {
        String path = (String)p0;
        return FilenameUtils.wildcardMatch(path, pathPattern[0]);
      }

    };

    pathPattern[0] = pattern;
  }

  
  /**
   * The function must return a Boolean, since matchesPath casts its result.
   */
  public Servlet(IFunction1 pathMatcher)
  {
    super();
    this._pathMatcher = pathMatcher;
  }

  
  public Servlet( final String inServletPath, final String pattern)
  {
    super();
    final String[] pathPattern = new String[]{null};
    _pathMatcher = new Function1(){
      public final Object invoke(Object p0)
      {
        String path = (String)p0;
        return FilenameUtils.wildcardMatch(path, pathPattern[0]);
      }

    };

    pathPattern[0] = pattern;
    this._servletPath = inServletPath;
  }

  
  public Servlet( final String inServletPath,  IFunction1 pathMatcher)
  {
    super();
    this._servletPath = inServletPath;
    this._pathMatcher = pathMatcher;
  }

  //
  // Implementation of IServletAnnotation
  //
  
  @Override
  public String getServletPath()
  {
    // Null after a single-argument constructor, unless setServletPath is called.
    return _servletPath;
  }

  
  public void setServletPath(final String servletPath)
  {
    this._servletPath = servletPath;
  }

  
  @Override
  public boolean matchesPath(String path)
  {
    // A null path is matched as "", e.g. pattern "*" accepts it but "/x" does not.
    return (((Boolean)(this._pathMatcher).invoke(((path) == null)?(""):(path))).booleanValue());
  }

  
  public IType getIntrinsicType(){
    return GosuRuntimeMethods.getType(this);
  }

  static {
    GosuClassPathThing.init();
  }

}

// Stand-in for the scripting-language runtime's description of an exception a Java method declares (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

import gw.lang.javadoc.IDocRef;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class JavaExceptionInfo implements IExceptionInfo
{
  private final IFeatureInfo _container;
  private final Class<?> _exceptionClass;
  private final IDocRef _docs;

  public JavaExceptionInfo( IFeatureInfo container, Class<?> exceptionClass, IDocRef docs )
  {
    _container = container;
    _exceptionClass = exceptionClass;
    _docs = docs;
  }

  public JavaExceptionInfo( IFeatureInfo container, IJavaClassInfo exceptionClass, IDocRef docs )
  {
    this( container, exceptionClass.getBackingClass(), docs );
  }

  public IType getExceptionType()
  {
    return TypeSystem.get( _exceptionClass );
  }

  public String getName()
  {
    return _exceptionClass.getName();
  }

  public IFeatureInfo getContainer()
  {
    return _container;
  }

  public IType getOwnersType()
  {
    return _container.getOwnersType();
  }
}

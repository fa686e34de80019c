/*
 * Exposes a public Java method, found by reflection on a given class, as a type-system method
 * under a different name, and acts as its own call handler. Each constructor first runs init,
 * which resolves the Method from the argument classes and builds the exception and parameter infos
 * from it. The return type then comes either from the Method's Java return class or from an IType
 * the caller supplies. handleCall invokes the resolved method on the context object and turns
 * reflection failures into RuntimeException. The method is reported as non-static, with no
 * annotations and no return description.
 */
package com.elnovio.commons.entity.type;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.SimpleParameterInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaExceptionInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JavaMethodWrapperMethodInfo extends BaseFeatureInfo implements IMethodInfo, IMethodCallHandler
{
  private Method _method;
  private String _name;
  private SimpleParameterInfo[] _params;
  private IType _returnType;
  private ArrayList< IExceptionInfo > _exceptions;

  /**
   * Derives the return type from the wrapped method's Java return class through TypeSystem, so
   * buildReturnType must run after init has set _method.
   */
  public JavaMethodWrapperMethodInfo( IType owningType, String exposedMethodName, Class wrappedMethodClass,
                         String wrappedMethodName, Class... argTypes )
  {
    super( owningType );
    init( exposedMethodName, wrappedMethodClass, wrappedMethodName, argTypes );
    buildReturnType( _method );
  }

  /**
   * Uses the supplied return type as given, so the type-system return type can differ from the
   * Java return class, which is never inspected on this path.
   */
  public JavaMethodWrapperMethodInfo( IType owningType, String exposedMethodName, IType returnType, Class wrappedMethodClass,
                         String wrappedMethodName, Class... argTypes )
  {
    super( owningType );
    init( exposedMethodName, wrappedMethodClass, wrappedMethodName, argTypes );
    _returnType = returnType;
  }

  private void init( String exposedMethodName, Class wrappedMethodClass, String wrappedMethodName, Class... argTypes )
  {
    try
    {
      // getMethod finds only public methods, inherited ones included, whose parameter classes
      // match argTypes exactly; a miss is rethrown as IllegalArgumentException with the original
      // exception as cause.
      _method = wrappedMethodClass.getMethod( wrappedMethodName, argTypes );
    }
    catch( NoSuchMethodException e )
    {
      throw new IllegalArgumentException( e.getMessage(), e );
    }
    _name = exposedMethodName;
    buildExceptions( _method );
    buildParameters( argTypes );
  }

  private void buildExceptions( Method method )
  {
    _exceptions = new ArrayList< IExceptionInfo >();
    Class[] methodExceptions = method.getExceptionTypes();
    for( int cntr = 0; cntr< methodExceptions.length; cntr++ )
    {
      // One exception info per declared throws clause entry, in declaration order; a method with
      // no throws clause leaves the list empty rather than null.
      JavaExceptionInfo jei = new JavaExceptionInfo( this, methodExceptions[cntr], null );
      _exceptions.add( jei );
    }
  }

  private void buildReturnType( Method method )
  {
    Class returnType = method.getReturnType();
    _returnType = TypeSystem.get( returnType );
  }

  private void buildParameters( Class... argTypes )
  {
    _params = new SimpleParameterInfo[argTypes.length];
    for( int i = 0; i < argTypes.length; i++ )
    {
      Class argType = argTypes[i];
      // Each parameter keeps its position i, so the parameter infos line up with the args array
      // that handleCall passes on to Method.invoke.
      _params[i] = new SimpleParameterInfo( this, TypeSystem.get( argType ), i );
    }
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  public boolean isStatic()
  {
    return false;
  }

  public String getName()
  {
    return _name;
  }

  public IParameterInfo[] getParameters()
  {
    return _params;
  }

  public IType getReturnType()
  {
    return _returnType;
  }

  public IMethodCallHandler getCallHandler()
  {
    return this;
  }

  public String getReturnDescription()
  {
    return null;
  }

  public List<IExceptionInfo> getExceptions()
  {
    return _exceptions;
  }

  /**
   * ctx is the receiver instance and args are passed through as they are. An exception thrown
   * inside the wrapped method arrives as InvocationTargetException and is rewrapped, so callers
   * see a RuntimeException whose cause is that InvocationTargetException, not the original
   * exception.
   */
  public Object handleCall(Object ctx, Object... args)
  {
    try
    {
      // todo - add support for pre-packing args and unboxing result when necessary
      Object retVal = _method.invoke(ctx, args);
      return retVal;
    }
    catch( IllegalAccessException e )
    {
      // todo - this needs to be a declared exception
      throw new RuntimeException( e.getMessage(), e );
    }
    catch( InvocationTargetException e )
    {
      // todo - this needs to be a declared exception
      throw new RuntimeException( e.getMessage(), e );
    }
  }

}

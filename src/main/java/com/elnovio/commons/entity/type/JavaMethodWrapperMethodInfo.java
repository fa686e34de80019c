/*
 * Wraps a public Java method so the type system sees it under another name on a given owning type
 * and can call it. Construction resolves the method by reflection and derives parameter and
 * exception info from it. The return type comes either from the method or from the caller. The
 * object serves as its own call handler, so handleCall invokes the stored Method on whatever
 * receiver the type system passes.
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

/**
 * Exposes a Java method under a given name as a method info that also handles the call.
 */
public class JavaMethodWrapperMethodInfo extends BaseFeatureInfo implements IMethodInfo, IMethodCallHandler
{
  //## constructors:
  public JavaMethodWrapperMethodInfo( IType owningType, String exposedMethodName, Class wrappedMethodClass, String wrappedMethodName, Class... argTypes )
  {
    super(  owningType );
    // init must run first because it sets _method, which buildReturnType reads.
    init( exposedMethodName, wrappedMethodClass, wrappedMethodName, argTypes );
    buildReturnType( _method );
  }

  public JavaMethodWrapperMethodInfo( IType owningType, String exposedMethodName,
                                      IType returnType, Class wrappedMethodClass, String wrappedMethodName, Class... argTypes )
  {
    super(  owningType );
    init( exposedMethodName, wrappedMethodClass, wrappedMethodName, argTypes );

    // The given return type is used instead of the reflected one, which is never computed on this
    // path.
    _returnType = returnType;
  }

  private void init( String exposedMethodName, Class wrappedMethodClass, String wrappedMethodName, Class... argTypes )
  {
    try
    {
      // getMethod finds only public methods, inherited ones included, whose parameter types equal
      // argTypes exactly.
      _method = wrappedMethodClass.getMethod( wrappedMethodName, argTypes );
    }
    catch( NoSuchMethodException e )
    {
      // A missing method surfaces at construction as an unchecked IllegalArgumentException.
      throw new IllegalArgumentException( e.getMessage(), e );
    }

    _name = exposedMethodName;
    buildExceptions( _method );
    buildParameters( argTypes );
  }

  private void buildExceptions( Method method )
  {
    _exceptions = new java.util.ArrayList<IExceptionInfo>();
    Class[] methodExceptions = method.getExceptionTypes();
    for( int cntr = 0; cntr < methodExceptions.length; cntr++ )
    {
      // One exception info is built per type in the method's throws clause, in declaration order;
      // a method without a throws clause yields an empty list.
      JavaExceptionInfo jei = new JavaExceptionInfo( this, TypeSystem.getJavaClassInfo( methodExceptions[cntr] ), null );
      _exceptions.add( jei );
    }
  }

  private void buildReturnType( Method method )
  {
    Class returnType = method.getReturnType();
    _returnType = TypeSystem.get( returnType );
  }

  private void buildParameters( Class[] argTypes )
  {
    _params = new SimpleParameterInfo[argTypes.length];
    for( int i = 0; i < argTypes.length; i++ )
    {
      Class argType = argTypes[i];
      // Parameter infos are built from argTypes, the same array used to find the method, so they
      // match its signature position by position.
      _params[i] = new SimpleParameterInfo( this, TypeSystem.get( argType ), i );
    }
  }

  public List<IAnnotationInfo> getDeclaredAnnotations()
  {
    return Collections.emptyList();
  }

  /**
   * Whether or not this method/function is static
   */
  @Override
  public boolean isStatic()
  {
    return false;
  }

  /**
   * The exposed name of this method.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * All parameters of this method.
   */
  public IParameterInfo[] getParameters()
  {
    return _params;
  }

  /**
   * The return type.
   */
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

  /**
   * All exceptions thrown by this method.
   */
  public java.util.List<IExceptionInfo> getExceptions()
  {
    return _exceptions;
  }

  /**
   * Calls the wrapped method with the given arguments.
   *
   * @param ctx  the object the method is invoked on
   * @param args the method arguments
   * @return the value returned by the wrapped method
   */
  public Object handleCall( Object ctx, Object... args )
  {
    try
    {
      // Arguments are passed through unchecked; a wrong count or type makes Method.invoke throw
      // IllegalArgumentException, which propagates unwrapped.
      return _method.invoke( ctx, args );
    }
    catch( IllegalAccessException e )
    {
      throw new RuntimeException( e.getMessage(), e );
    }
    catch( InvocationTargetException e )
    {
      // The exception thrown by the wrapped method is the cause of the InvocationTargetException,
      // which in turn is the cause of this RuntimeException.
      throw new RuntimeException( e.getMessage(), e );
    }
  }

  private Method _method;
  private String _name;
  private SimpleParameterInfo[] _params;
  private IType _returnType;
  private java.util.ArrayList<IExceptionInfo> _exceptions;
}

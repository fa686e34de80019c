/*
 * Base method-call handler for entity types. It chooses once, at construction, between calling a
 * public Java method on the entity's concrete interface class and calling the subclass's dynamic
 * implementation. The choice depends on whether a method with the given name and parameter classes
 * exists there.
 */
package com.elnovio.commons.entity.type2;

import gw.lang.GosuShop;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBackedType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class EntityMethodCallHandlerBase implements IMethodCallHandler {

  /**
   * Null when no matching Java method was found. The choice between the reflective path and the
   * dynamic path then stays fixed for this handler's lifetime.
   */
  private final Method _javaMethod;

  public EntityMethodCallHandlerBase( IEntityTypeInternal type, String methodName, IType... parameterTypes )
  {
    _javaMethod = findPossibleJavaMethod( type, methodName, parameterTypes );
  }
  public Object handleCall( Object ctx, Object... args )
  {
    Object result;
    if( _javaMethod != null )
    {
      result = invokeJavaMethod( ctx, args );
    }
    else
    {
      result = invokeMethodDynamically( ctx, args );
    }
    return result;
  }

  protected abstract Object invokeMethodDynamically( Object ctx, Object... args );

  /**
   * Returns null as soon as any parameter type is not Java-backed, since there is then no class to
   * match. It also returns null when getMethod finds no public method, inherited or declared, with
   * that exact signature.
   */
  private Method findPossibleJavaMethod( IEntityTypeInternal type, String methodName, IType... parameterTypes )
  {
    Class<?> entityInterface = type.getConcreteInterfaceClass();
    Class<?>[] parameterClasses = new Class<?>[parameterTypes.length];
    for( int i = 0; i < parameterTypes.length; i++ )
    {
      IType parameterType = parameterTypes[i];
      if( !(parameterType instanceof IJavaBackedType) )
      {
        return null;
      }
      parameterClasses[i] = ((IJavaBackedType)parameterType).getBackingClass();
    }
    try
    {
      return entityInterface.getMethod( methodName, parameterClasses );
    }
    catch( NoSuchMethodException e )
    {
      return null;
    }
  }

  /**
   * An access failure is wrapped as a RuntimeException. For an exception thrown inside the target,
   * its cause is passed to wrapInEvaluationException, so callers see the method's own exception
   * rather than the reflection wrapper.
   */
  private Object invokeJavaMethod( Object ctx, Object... args )
  {
    try
    {
      return _javaMethod.invoke( ctx, args );
    }
    catch( IllegalAccessException iae )
    {
      throw new RuntimeException( iae );
    }
    catch( InvocationTargetException e )
    {
      throw GosuShop.wrapInEvaluationException( e.getCause() );
    }
  }
}

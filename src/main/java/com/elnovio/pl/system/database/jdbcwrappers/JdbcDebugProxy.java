/*
 * Routes every call on a JDBC interface proxy to the public method of the same name and parameter
 * types on one wrapper object, resolving each interface Method once and caching the match. Calls
 * to equals are special-cased so that comparing two such proxies compares their wrappers.
 * Exceptions thrown by the wrapper method reach the caller as themselves rather than inside an
 * InvocationTargetException.
 */
package com.elnovio.pl.system.database.jdbcwrappers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/*
 * Used for debugging - acts as a dynamic proxy for JDBC object 
 */
public class JdbcDebugProxy
    implements InvocationHandler
{
  private Object _wrapperObject;
  /**
   * Cache from interface Method to the wrapper's matching Method, filled lazily on the first call
   * of each.
   */
  private HashMap _knownMethods;

  private static final Method EQUALS_METHOD;

  static
  {
    try
    {
      EQUALS_METHOD = Object.class.getMethod("equals", new Class[] { Object.class });
    }
    catch (NoSuchMethodException e)
    {
      throw new RuntimeException("Unable to find equals() method!", e);
    }
  }

  public JdbcDebugProxy(Object wrapperObject)
  {
    _wrapperObject = wrapperObject;
    _knownMethods = new HashMap();
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args)
      throws Throwable
  {
    if (!_knownMethods.containsKey(method))
      findImplementingMethod(method);

    // Proxy classes dispatch equals with Object's Method, so this test catches equals on the
    // proxy; the argument is swapped for its wrapper so the wrapper's equals sees a wrapper, not a
    // proxy.
    if (isEqualsMethod(method))
      args = new Object[] {convertProxyArgToWrapperObjectArgForEquals(args[0])};

    try
    {
      return ((Method) _knownMethods.get(method)).invoke(_wrapperObject, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getTargetException();
    }
  }

  private Object convertProxyArgToWrapperObjectArgForEquals(Object arg)
  {
    if (arg != null && Proxy.isProxyClass(arg.getClass()))
    {
      InvocationHandler invocationHandler = Proxy.getInvocationHandler(arg);
      if (invocationHandler instanceof JdbcDebugProxy)
        return ((JdbcDebugProxy)invocationHandler)._wrapperObject;
    }
    return arg;
  }

  private void findImplementingMethod(Method method)
      throws Throwable
  {
    Method implementation = _wrapperObject.getClass().getMethod(method.getName(), method.getParameterTypes());
    if (implementation == null)
      throw new UnsupportedOperationException("Method " + method.getName() + " is not supported in 1.3");
    _knownMethods.put(method, implementation);
  }

  private boolean isEqualsMethod(Method method)
  {
    return EQUALS_METHOD.equals(method);
  }
}

package com.elnovio.pl.system.cluster;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.util.internal.DependenciesUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Default implementation of clustered method invocation
 */
public class ClusterMethodInvokerImpl implements ClusterMethodInvoker {

  /**
   * Deserialize, execute and return the results of evaluating the specified method.  It will attempt
   * to invoke the method on a new instance of the class value passed _or_ if the class the method is
   * on is declared to be an interface, will attempt to get a singleton from the Dependencies and
   * invoke the method on that.
   * @param declaringClassName the name of the class to invoke the method on
   * @param methodName the method to invoke
   * @param methodSignature the array of all classes declared in the signature of the
   *  method we want to invoke
   * @param arguments all of the argument values to be passed to the method
   * @param userID the login user id or null for no user
   * @return the value returned from the method, or the exception thrown if an exception is thrown.
   */
  public Object invokeMethod(String declaringClassName, String methodName, Class[] methodSignature, Object[] arguments, Integer userID) {
    ServiceToken token = null;
    try {
      if (userID != null) {
        // look up the user and set up an authenticated token
        token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(
          new Key(UserBase.TYPE.get(), userID));
        PLDependencies.getCommonDependencies().setServiceToken(token);
      }
      // invoke the method
      Object invocationTarget = getInvocationTarget(declaringClassName);
      Method method = invocationTarget.getClass().getMethod(methodName, methodSignature);
      return method.invoke(invocationTarget, arguments);
    } catch (Throwable e) {
      // send back the exception.
      Throwable t = e;
      if (t instanceof InvocationTargetException) {
        t = ((InvocationTargetException) e).getTargetException();
      }
      return t;
    } finally {
      // remove the token
      PLDependencies.getCommonDependencies().setServiceToken(null);
      if (token != null) {
        PLDependencies.getServiceTokenManager().removeToken(token);
      }
    }
  }

  /**
   * This is the internal method for getting the invocation target.  If the the class declared is an interface,
   * it will use PLDependencies to get the instance.  Otherwise it will use reflection to get the
   * no-arg constructor and call it.
   * @param declaringClassName the name of the class to be instantiated
   * @return An instantiated object or a PLDependencies singleton for the interface
   * @throws ClassNotFoundException if the class name cannot be found
   */
  protected Object getInvocationTarget(String declaringClassName) throws ClassNotFoundException {
    Object invocationTarget;

    Class clazz = Class.forName(declaringClassName);
    if (clazz.isInterface()) {
      invocationTarget = DependenciesUtil.getDependency(PLDependencies.class, clazz);
    } else {
      try {
        invocationTarget = clazz.newInstance(); // invoke with no-arg constructor
      } catch (Exception e) {
        throw new IllegalArgumentException("Got exception trying to instantiate class with no-arg constructor " +
          declaringClassName + "; " + e.getMessage());
      }
    }
    if (invocationTarget == null) {
      throw new IllegalArgumentException("Don't know how to invoke methods on class " + declaringClassName);
    }
    return invocationTarget;
  }
}

package com.elnovio.pl.system.cluster;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.pl.persistence.core.Key;
import gw.pl.util.internal.DependenciesUtil;

import java.lang.reflect.Method;

/**
 * Only methods annotated with AcceptsForwardedCalls can be invoked; any other method is refused
 * before it runs.
 */
public class ClusterMethodInvokerImpl implements ClusterMethodInvoker {
  @Override
  public Object invokeMethod(String declaringClassName, String methodName, Class[] methodSignature, Object[] arguments, Long userID)
      throws Exception {
    ServiceToken serviceToken = null;
    // A null user ID runs the call without creating a service token.
    if (userID != null) {
      // create a service token for the current user
      serviceToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(new Key(User.TYPE.get(), userID));
      PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
    }

    // The finally block runs even when lookup, the annotation check or the invocation throws, so
    // the token does not outlive this call.
    try {
      Object target = getInvocationTarget(declaringClassName);
      Method method = target.getClass().getMethod(methodName, methodSignature);
      // The check uses the runtime class's public method, so the annotation must be on the
      // implementation's method; an annotation on the interface method alone is not found.
      if (method.getAnnotation(AcceptsForwardedCalls.class) == null) {
        String errorMessage = "Method " + declaringClassName + "." + methodName + "() cannot be invoked since it " +
                              "does not accept forwarded calls.";
        // Production mode leaves out the hint about the annotation.
        String explanation = PLDependencies.getServerMode().isProduction()
                             ? ""
                             : " Use @" + AcceptsForwardedCalls.class.getName() + " annotation to expose a method for remote calls.";
        throw new UnsupportedOperationException(errorMessage + explanation);
      }
      // Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
      return method.invoke(target, arguments);
    } finally {
      // Cleared unconditionally, even when no token was created here.
      PLDependencies.getCommonDependencies().setServiceToken(null);
      if (serviceToken != null) {
        PLDependencies.getServiceTokenManager().removeToken(serviceToken);
      }
    }
  }

  /**
   * Finds an eligible invocation target by the fully qualified class name.
   *
   * @param declaringClassName fully qualified class name
   *
   * @return eligible invocation target, never {@code null}
   *
   * @throws ClassNotFoundException if the class cannot be found
   */
  protected Object getInvocationTarget(String declaringClassName)
      throws ClassNotFoundException {
    Object target;
    // Interfaces resolve to the registered dependency. Classes get a fresh instance on every call,
    // so they need an accessible no-arg constructor.
    Class clazz = Class.forName(declaringClassName);
    if (clazz.isInterface()) {
      // find a registered implementation of the interface
      target = DependenciesUtil.getDependency(PLDependencies.class, clazz);
    } else {
      // create an instance of the class using a no-arg constructor
      try {
        target = clazz.newInstance();
      } catch (Exception e) {
        throw new IllegalArgumentException(
            "Got exception trying to instantiate class with no-arg constructor " + declaringClassName + "; " + e.getMessage());
      }
    }
    if (target == null) {
      // the class is an interface but no implementation has been registered for it
      throw new IllegalArgumentException("Don't know how to invoke methods on class " + declaringClassName);
    }
    return target;
  }
}

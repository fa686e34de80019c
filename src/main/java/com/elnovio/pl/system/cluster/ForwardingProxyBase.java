package com.elnovio.pl.system.cluster;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.pl.persistence.core.Key;

import java.lang.reflect.Method;

/**
 * Base class for forwarding proxies.
 */
public abstract class ForwardingProxyBase {
  /**
   * Forwards method invocation to a named server, wrapping all checked exceptions into {@link RuntimeException}.
   * @param serverName   server name
   * @param methodName   method name
   * @param paramTypes   parameter types
   * @param arguments    arguments
   *
   * @return result of the method invocation as returned by {@link ClusterCallForwarder#forwardCallToServer(String, Class,
   *         java.lang.reflect.Method, Object[], gw.pl.persistence.core.Key)}
   *
   * @throws RuntimeException in case of a checked exception
   */
  protected Object forwardCallToServerWrapExceptions(String serverName, String methodName, Class[] paramTypes, Object[] arguments) {
    // Runtime exceptions pass through unchanged; only checked ones, such as ClusterException, are
    // wrapped.
    try {
      return forwardCallToServer(serverName, methodName, paramTypes, arguments);
    } catch (RuntimeException e) {
      throw e; // pass through as is
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * @see #forwardCallToServer(String, String, Class[], Object[], gw.pl.persistence.core.Key)
   */
  protected Object forwardCallToServer(String serverName, String methodName, Class[] paramTypes, Object[] arguments)
      throws ClusterException {
    // Forwards under the calling user's ID, so the remote side runs the method for the same user.
    return forwardCallToServer(serverName, methodName, paramTypes, arguments, PLDependencies.getCommonDependencies().getCurrentUserID());
  }

  /**
   * Forwards method invocation to a named server. The method to invoke (the source method) and the forwarded method (the
   * target method) have the same name and signature.
   * @param serverName name of the server
   * @param methodName method name
   * @param paramTypes parameter types
   * @param arguments  arguments
   * @param userId    ID of the user performing the call
   *
   * @return result of the method invocation as returned by {@link ClusterCallForwarder#forwardCallToServer}
   *
   * @throws ClusterException if something goes wrong
   */
  protected Object forwardCallToServer(String serverName, String methodName, Class[] paramTypes,
                                       Object[] arguments, Key userId)
      throws ClusterException {
    try {
      // The subclass supplies the class and method, and these decide what the remote server looks
      // up and invokes.
      return ServerDependencies.getClusterCallForwarder().forwardCallToServer(
          serverName,
          getImplementingClass(),
          getMethodFromName(methodName, paramTypes),
          arguments,
          userId
      );
    } catch (NoSuchMethodException e) {
      // A missing method surfaces as an unchecked RuntimeException, not as ClusterException.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the class that implements the forwarded methods.
   * @return implementing class
   */
  protected abstract Class getImplementingClass();

  /**
   * Returns the method object for the given method name and parameter types.
   * @param methodName method name
   * @param paramTypes parameter types
   * @return method object
   * @throws NoSuchMethodException if a matching method is not found
   */
  protected abstract Method getMethodFromName(String methodName, Class[] paramTypes)
      throws NoSuchMethodException;
}

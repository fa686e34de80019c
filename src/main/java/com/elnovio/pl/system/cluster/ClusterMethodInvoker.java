package com.elnovio.pl.system.cluster;

/**
 * Receiving side of a forwarded call: runs the named method on this server on behalf of the given
 * user ID.
 */
public interface ClusterMethodInvoker {
  /**
   * Invokes a forwarded method for the given user context.
   * @param declaringClassName fully qualified name of the class that declares the method
   * @param methodName         method name
   * @param methodSignature    method signature
   * @param arguments          method arguments
   * @param userId             user ID
   *
   * @return result of the method invocation if the method returns a value or {@code null} if it does not
   *
   * @throws Exception if something goes wrong
   */
  public Object invokeMethod(String declaringClassName, String methodName, Class[] methodSignature, Object[] arguments, Long userId)
      throws Exception;
}

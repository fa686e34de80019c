package com.elnovio.pl.system.cluster;

/**
 * Interface for any server that is capable of not only accepting an object to be run, but
 * also accepting a request to invoke a method on an arbitrary object, which has been set
 * up to be a singleton within the process.
 */
public interface ClusterMethodInvoker {
  /**
   * Deserialize, execute and return the results of evaluating the specified method
   * @param declaringClassName the name of the class to invoke the method on
   * @param methodName the method to invoke
   * @param methodSignature the array of all classes declared in the signature of the
   *  method we want to invoke
   * @param arguments all of the argument values to be passed to the method
   * @param userID the login user id or null for no user
   * @return the value returned from the method, or the exception thrown if an exception is thrown.
   */
  public Object invokeMethod(String declaringClassName, String methodName, Class[] methodSignature, Object[] arguments, Integer userID);
}

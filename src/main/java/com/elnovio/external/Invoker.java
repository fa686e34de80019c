package com.elnovio.external;

/**
 * Lets external code construct internal objects and reach their static and instance members by
 * name. The server installs the one instance.
 */
public abstract class Invoker {
  private static Invoker _instance;

  public static Invoker getInstance() {
    return _instance;
  }

  protected static void setInstance(Invoker invoker) {
    _instance = invoker;
  }

  public abstract Object construct(Class<?> clazz, Class<?>[] paramTypes, Object[] args);

  public abstract Object getStaticProperty(Class<?> clazz, String propertyName);

  public abstract Object invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args);

  public abstract void setStaticProperty(Class<?> clazz, String propertyName, Object value);

  public abstract Object invokeMethod(Object ctx, Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args);

  public abstract Object getProperty(Object ctx, Class<?> clazz, String propertyName);

  public abstract void setProperty(Object ctx, Class<?> clazz, String propertyName, Object value);
}

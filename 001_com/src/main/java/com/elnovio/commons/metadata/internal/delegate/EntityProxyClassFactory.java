/*
 * Returns the proxy class for an entity, and runs EntityProxyClassGenerator only when the proxy
 * class loader cannot already load that class.
 */
package com.elnovio.commons.metadata.internal.delegate;

import java.util.List;

public class EntityProxyClassFactory {
  final static String PROXY_PACKAGE = "com.elnovio.commons.metadata.proxy._generated";

  /**
   * Serialises lookup and generation, so two threads cannot both generate the same proxy class.
   */
  private static final Object LOCK = new Object();

  public static Class createProxyClass(String entityName, String superClassName, List<Class<?>> implementedEntityInterfaces, List<Class<?>> implementedInterfaces) {
    try {
      // The superclass is loaded and initialised through the same loader that later defines the
      // proxy; a missing class becomes a RuntimeException.
      Class superClass = Class.forName(superClassName, true, EntityProxyClassGenerator.getProxyClassLoader());
      return createProxyClass(entityName, superClass, implementedEntityInterfaces, implementedInterfaces);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  public static String getProxyClassName(String entityName) {
    // Example: entity Claim maps to com.elnovio.commons.metadata.proxy._generated.Claim.
    return PROXY_PACKAGE + '.' + entityName;
  }

  private static Class createProxyClass(String entityName, Class superClass, List<? extends Class> implementsClassTypes, List<? extends Class> implementsIfaceTypes) {
    synchronized (LOCK) {
      String className = getProxyClassName(entityName);
      try {
        Class<?> existingClass = Class.forName(className, true, EntityProxyClassGenerator.getProxyClassLoader());
        return existingClass;
      } catch (ClassNotFoundException e) {
        // The entity interfaces become the delegate classes, and the plain interfaces become the
        // delegate interfaces.
        return new EntityProxyClassGenerator(superClass, implementsClassTypes, className, implementsIfaceTypes).generateDynamicClass();
      }
    }
  }
}

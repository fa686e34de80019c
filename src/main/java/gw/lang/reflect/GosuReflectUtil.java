/*
 * Static wrappers that delegate to inherited ReflectUtil helpers: one resolves a Gosu class by
 * fully qualified name, the other constructs an instance from a class name and varargs.
 */
package gw.lang.reflect;

import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassInstance;

/**
 * @exclude
 */
public class GosuReflectUtil extends ReflectUtil {
  public static IGosuClass getClassAndThrowCompileErrors(String fullyQualifiedName) {
    return getClassButThrowIfInvalid(fullyQualifiedName);
  }

  public static IGosuClassInstance newInstance(String className, Object... args) {
    return constructGosuClassInstance(className, args);
  }
}

/*
 * Finds the public methods of one type that a concrete class does not provide, for the delegate
 * wrappers to generate. Generated proxy classes are skipped first by climbing to their superclass.
 * Methods that share a name and parameter types are merged, keeping the most specific return type.
 */
package com.elnovio.commons.metadata.internal.delegate;

import com.google.common.base.Preconditions;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class MethodExtractor {
  private MethodExtractor() {}


  public static Iterable<Method> getUnimplementedMethods(Class<?> impl, Class<?> iface) {
    // An abstract impl throws IllegalArgumentException before any lookup.
    Preconditions.checkArgument(!Modifier.isAbstract(impl.getModifiers()),
        "impl cannot be abstract, got %s", impl);

    // skip any dynamic proxy implementations
    while (isDynamicProxyClass(impl)) {
      // Climbs past classes in the proxy package, so the methods a generated proxy already has are
      // not counted as implemented.
      impl = impl.getSuperclass();
    }
    Map<MethodSignature, Method> methodsBySignature = new HashMap<MethodSignature, Method>();
    for (Method method : iface.getMethods()) {
      if (!hasMethod(impl, method)) {
        MethodSignature signature = new MethodSignature(method);
        Method existingMethod = methodsBySignature.get(signature);
        // Example: if a kept method returns Object and another with the same signature returns
        // String, the String one replaces it; equal return types also replace, so the last one
        // seen wins.
        if (existingMethod == null
            || existingMethod.getReturnType().isAssignableFrom(method.getReturnType())) {
          methodsBySignature.put(signature, method);
        }
      }
    }

    // The order follows the HashMap and is unspecified.
    return methodsBySignature.values();
  }

  private static boolean isDynamicProxyClass(Class<?> impl) {
    boolean result;
    if (impl != null) {
      Package pkg = impl.getPackage();
      result = pkg != null && pkg.getName().equals(EntityProxyClassFactory.PROXY_PACKAGE);
    } else {
      result = false;
    }
    return result;
  }

  private static boolean hasMethod(Class<?> impl, Method method) {
    boolean result;
    // A method declared in a supertype of impl is inherited; otherwise any public method of impl
    // with the same name and parameter types counts, whatever it returns.
    if (method.getDeclaringClass().isAssignableFrom(impl)) {
      result = true;
    } else {
      try {
        impl.getMethod(method.getName(), method.getParameterTypes());
        result = true;
      } catch (NoSuchMethodException e) {
        result = false;
      }
    }
    return result;
  }

  /**
   * The key is the name and parameter types only, so the return type plays no part in equals or
   * hashCode.
   */
  private static class MethodSignature {
    private final String _name;
    private final Class<?>[] _parameterTypes;

    private MethodSignature(Method method) {
      _name = method.getName();
      _parameterTypes = method.getParameterTypes();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MethodSignature)) return false;

      MethodSignature that = (MethodSignature) o;

      if (!_name.equals(that._name)) return false;
      if (!Arrays.equals(_parameterTypes, that._parameterTypes))
        return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = _name.hashCode();
      result = 31 * result + Arrays.hashCode(_parameterTypes);
      return result;
    }
  }
}

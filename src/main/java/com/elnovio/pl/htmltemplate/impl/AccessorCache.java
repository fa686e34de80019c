/*
 * Looks up a named property of an object by reflection and keeps the accessor it finds, per
 * runtime class and per name. `invoke` gets or creates the `ClassAccessors` for the instance's
 * class, and that object gets or creates the `Accessor` for the name. A name resolves, in this
 * order, to a public no-argument `getX` method, an `isX` method, a method with the bare name, and
 * then a public field; if none exists, `IllegalArgumentException` is thrown. Each accessor wraps
 * one `Method` or `Field` and turns any failure during access into a `RuntimeException`.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

/**
 * Field or method accessor cache.
 */
class AccessorCache
{
  /**
   * One shared instance, so an accessor found for a class is reused by every later caller that
   * goes through `get()`.
   */
  private static final AccessorCache INSTANCE = new AccessorCache();

  private final Map<Class<?>, ClassAccessors> _classAccessorsByClass = new ConcurrentHashMapCache<>();

  static AccessorCache get()
  {
    return INSTANCE;
  }

  /**
   * The key is `instance.getClass()`, so a null instance throws `NullPointerException` before any
   * lookup, and a subclass gets its own accessor set.
   */
  Object invoke(Object instance, String fieldName)
  {
    return _classAccessorsByClass
      .computeIfAbsent(instance.getClass(), clazz -> new ClassAccessors(clazz))
      .invoke(instance, fieldName);
  }

  private static class ClassAccessors
  {
    private final Class<?> _class;
    private final Map<String, Accessor> _accessorsByName;

    private ClassAccessors(Class<?> aClass)
    {
      _class = aClass;
      _accessorsByName = new ConcurrentHashMapCache<>();
    }

    private Object invoke(Object instance, String fieldName)
    {
      // Each name is resolved once per class; later calls with the same name reuse the stored
      // accessor.
      return _accessorsByName
        .computeIfAbsent(fieldName, this::findAccessor)
        .invoke(instance);
    }

    private Accessor findAccessor(String fieldName)
    {
      // Example: "active" becomes "Active", so the candidates are getActive(), isActive(),
      // active() and then the public field active. An empty name makes `charAt(0)` throw.
      var capitalizedFieldName = capitalize(fieldName);
      return getFirstMatchingMethod("get" + capitalizedFieldName, "is" + capitalizedFieldName, fieldName)
        .orElseGet(() ->
          getFieldAccessor(fieldName)
            .orElseThrow(() ->
              new IllegalArgumentException("No accessor for '" + fieldName + "' in " + _class)));
    }

    private String capitalize(String fieldName)
    {
      return Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
    }

    /**
     * The first name that resolves wins, so a get-method takes precedence over an is-method and
     * over a bare-name method.
     */
    private Optional<Accessor> getFirstMatchingMethod(String... names)
    {
      for (var name : names)
      {
        var method = getMethodAccessor(name);
        if (method.isPresent())
          return method;
      }
      return Optional.empty();
    }

    private Optional<Accessor> getMethodAccessor(String methodName)
    {
      try
      {
        // `getMethod` with no parameter types only matches public methods, inherited ones
        // included, that take no arguments.
        return Optional.of(new MethodAccessor(_class.getMethod(methodName)));
      }
      catch (NoSuchMethodException e)
      {
        return Optional.empty();
      }
    }

    private Optional<Accessor> getFieldAccessor(String fieldName)
    {
      try
      {
        // `getField` only matches public fields, inherited ones included.
        return Optional.of(new FieldAccessor(_class.getField(fieldName)));
      }
      catch (NoSuchFieldException e)
      {
        return Optional.empty();
      }
    }
  }

  private static abstract class Accessor
  {
    abstract Object invoke(Object instance);
  }

  private static class MethodAccessor extends Accessor
  {
    private final Method _method;

    private MethodAccessor(Method method)
    {
      _method = method;
      // Turns off Java language access checks, so a later `invoke` is not rejected because of the
      // declaring class's access level.
      _method.setAccessible(true);
    }

    @Override
    Object invoke(Object instance)
    {
      try
      {
        return _method.invoke(instance);
      }
      catch (Exception e)
      {
        // This catches reflective exceptions as well as an `InvocationTargetException` from a
        // getter that throws, and keeps the original exception as the cause.
        throw new RuntimeException("Could not invoke " + _method.getName() + "() in " + _method.getDeclaringClass(), e);
      }
    }
  }

  private static class FieldAccessor extends Accessor
  {
    private final Field _field;

    private FieldAccessor(Field field)
    {
      _field = field;
      _field.setAccessible(true);
    }

    @Override
    Object invoke(Object instance)
    {
      try
      {
        return _field.get(instance);
      }
      catch (Exception e)
      {
        throw new RuntimeException("Could not access " + _field.getName() + " in " + _field.getDeclaringClass(), e);
      }
    }
  }
}

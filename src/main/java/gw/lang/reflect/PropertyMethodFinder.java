/*
 * Finds getter and setter Method objects by property name or method name. Each class gets a
 * case-insensitive index of its accessor-shaped public methods, built once and reused. Every
 * lookup goes through getMethodsByName, which fills the shared static cache the first time a class
 * is seen. The public helpers then return either the first indexed method under a name or the one
 * whose parameter types match exactly. Names that are not accessor-shaped are never indexed, so
 * looking them up yields null.
 */
package gw.lang.reflect;

import gw.util.CaseInsensitiveHashMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * PropertyMethodFinder is a set of static methods that can retrieve the
 * appropriate getter and setter java.lang.reflect.Method instances for a given
 * class and property name or method name.  The number of times the setters/getters
 * will be searched for is reduced relative to the way that reflection is typically
 * used.
 */
public class PropertyMethodFinder {
  /**
   * Maps each Class to a CaseInsensitiveHashMap from method name to a list of CachedMethods; this
   * class only ever adds entries.
   */
  private static final HashMap METHODS_BY_CLASS = new HashMap();

  public static Method getGetterMethod(Class cls, String strProperty) {
    // The get prefix is tried first: for strProperty "Active" it looks up getActive, and falls
    // back to isActive only when no getActive was indexed.
    Method method = getGetterMethodExplicit(cls, "get" + strProperty);
    if (method == null) {
      method = getGetterMethodExplicit(cls, "is" + strProperty);
    }
    return method;
  }

  public static Method getGetterMethodExplicit(Class cls, String strMethod) {
    return getFirstMethodByClassAndName(cls, strMethod);
  }

  public static Method getSetterMethod(Class cls, String strProperty) {
    return getSetterMethodExplicit(cls, "set" + strProperty);
  }

  public static Method getSetterMethodExplicit(Class cls, String strMethod) {
    return getFirstMethodByClassAndName(cls, strMethod);
  }

  public static Method getSetterMethodExplicitFavorString(Class cls, String strMethod) {
    // A setter taking exactly one String wins; otherwise the first indexed method under that name
    // is returned, whatever its parameter type.
    Method method = getMethodByClassByNameAndByArgumentTypes(cls, strMethod, new Class[]{String.class});
    if (method == null)
      method = getSetterMethodExplicit(cls, strMethod);
    return method;
  }

  public static Method getSetterMethodExplicitFavorGivenClasses(Class cls, String strMethod, Class[] setterClasses) {
    // Candidate types are tried in array order, so earlier classes take priority; an empty array
    // goes straight to the first indexed method.
    for (int i = 0; i < setterClasses.length; i++) {
      Method method = getMethodByClassByNameAndByArgumentTypes(cls, strMethod, new Class[]{setterClasses[i]});
      if (method != null)
        return method;
    }
    return getSetterMethodExplicit(cls, strMethod);
  }

  public static Method getMethodByClassByNameAndByArgumentTypes(Class cls, String strMethod, Class[] argTypes) {
    List methodsByClassAndName = getMethodsByClassAndName(cls, strMethod);
    // Null when the name was never indexed, for instance a name without a get, is or set prefix.
    if (methodsByClassAndName == null) {
      return null;
    }

    for (Iterator iterator = methodsByClassAndName.iterator(); iterator.hasNext();) {
      CachedMethods method = (CachedMethods) iterator.next();
      Class[] parameterTypes = method.getParameterTypes();
      if (parameterTypes.length == argTypes.length) {
        boolean matches = true;
        for (int i = 0; i < parameterTypes.length; i++) {
          Class parameterType = parameterTypes[i];
          // Exact equality only, so a subclass or an int versus Integer counterpart does not
          // match.
          if (!parameterType.equals(argTypes[i])) {
            matches = false;
            break;
          }
        }
        if (matches) {
          return method.getMethod();
        }
      }
    }
    return null;
  }

  private static Method getFirstMethodByClassAndName(Class cls, String strMethod) {
    List methodsByClassAndName = getMethodsByClassAndName(cls, strMethod);
    // With overloads such as setX(int) and setX(String), which one comes first depends on the
    // order Class.getMethods returns, and that order is not specified.
    return (methodsByClassAndName == null) || methodsByClassAndName.size() == 0 ? null : ((CachedMethods) methodsByClassAndName.get(0)).getMethod();
  }

  private static List getMethodsByClassAndName(Class cls, String strMethod) {
    Map methodsByName = getMethodsByName(cls);
    return (List) methodsByName.get(strMethod);
  }

  private static Map getMethodsByName(Class cls) {
    // On a miss the index for cls is built once and stored, so later calls only do map lookups.
    CaseInsensitiveHashMap methodsByName = (CaseInsensitiveHashMap) METHODS_BY_CLASS.get(cls);

    if (methodsByName == null) {
      // getMethods returns public methods, inherited ones included.
      Method[] methods = cls.getMethods();
      methodsByName = new CaseInsensitiveHashMap(methods.length);
      for (int i = 0; i < methods.length; i++) {
        final String strMethod = methods[i].getName();
         // Indexes names made of get or is plus an uppercase letter with no parameters, and set
         // plus an uppercase letter with exactly one parameter; getName(), isOpen() and
         // setName(String) qualify, while get(), getname() and setA(int, int) do not.
         if ((strMethod.startsWith("get") && strMethod.length() > 3 && Character.isUpperCase(strMethod.charAt(3))
          || (strMethod.startsWith("is") && strMethod.length() > 2 && Character.isUpperCase(strMethod.charAt(2))))
          && methods[i].getParameterTypes().length == 0
          || strMethod.startsWith("set") && strMethod.length() > 3 && Character.isUpperCase(strMethod.charAt(3))
          && methods[i].getParameterTypes().length == 1) {
          // Overloads sharing a name go into one list, created with an initial capacity of two.
          List methodInCache = (List) methodsByName.get(methods[i].getName());
          if (methodInCache == null) {
            methodInCache = new ArrayList(2);
            methodsByName.put(methods[i].getName(), methodInCache);
          }
          methodInCache.add(new CachedMethods(methods[i]));
        }
      }

      METHODS_BY_CLASS.put(cls, methodsByName);
    }

    return methodsByName;
  }

  /**
   * Pairs a Method with its parameter types; equality and hash depend only on the wrapped Method.
   */
  private static class CachedMethods {
    private Method _method;
    private Class[] _parameterTypes;


    public CachedMethods(Method method) {
      _method = method;
      // Read once here because Method.getParameterTypes returns a new array on each call, and
      // matching reads the types for every candidate.
      _parameterTypes = _method.getParameterTypes();
    }

    public Method getMethod() {
      return _method;
    }

    public Class[] getParameterTypes() {
      return _parameterTypes;
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final CachedMethods that = (CachedMethods) o;

      if (!_method.equals(that._method)) return false;

      return true;
    }

    public int hashCode() {
      return _method.hashCode();
    }
  }
}

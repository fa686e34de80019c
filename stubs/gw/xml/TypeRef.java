// Stand-in for the scripting-language runtime's gw.xml.TypeRef (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A reference to a value type by its name, with its Java class where there is one.
 */
public final class TypeRef {

  private static final Map<String, TypeRef> BY_NAME = new ConcurrentHashMap<>();

  public static final TypeRef DATE = getByJavaClass(Date.class);

  private final String _name;
  private final Class<?> _javaClass;

  private TypeRef(String name, Class<?> javaClass) {
    _name = name;
    _javaClass = javaClass;
  }

  public static TypeRef getByJavaClass(Class<?> javaClass) {
    return BY_NAME.computeIfAbsent(javaClass.getName(), name -> new TypeRef(name, javaClass));
  }

  /** The type of this name; its Java class is loaded when the name is one. */
  public static TypeRef getByName(String name) {
    return BY_NAME.computeIfAbsent(name, n -> new TypeRef(n, loadClass(n)));
  }

  /** The type an object stands for: the type named by its {@code getName()} when it has one, else its class. */
  public static TypeRef getFromObject(Object type) {
    if (type instanceof Class) {
      return getByJavaClass((Class<?>) type);
    }
    try {
      Object name = type.getClass().getMethod("getName").invoke(type);
      if (name instanceof String) {
        return getByName((String) name);
      }
    }
    catch (ReflectiveOperationException e) {
      // no name: fall back on the class
    }
    return getByJavaClass(type.getClass());
  }

  public String getName() {
    return _name;
  }

  /** The Java class of this type, or null when the name is not a Java class. */
  public Class<?> getJavaClass() {
    return _javaClass;
  }

  private static Class<?> loadClass(String name) {
    switch (name) {
      case "boolean": return boolean.class;
      case "int": return int.class;
      case "long": return long.class;
      case "short": return short.class;
      case "byte": return byte.class;
      case "double": return double.class;
      case "float": return float.class;
      case "char": return char.class;
      default:
        try {
          return Class.forName(name, false, TypeRef.class.getClassLoader());
        }
        catch (ClassNotFoundException | LinkageError e) {
          return null;
        }
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypeRef && ((TypeRef) o)._name.equals(_name);
  }

  @Override
  public int hashCode() {
    return _name.hashCode();
  }

  @Override
  public String toString() {
    return _name;
  }
}

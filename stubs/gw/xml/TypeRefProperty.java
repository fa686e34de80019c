// Stand-in for the scripting-language runtime's gw.xml.TypeRefProperty (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A property of a type, by name; its value is read through the object's getter.
 */
public final class TypeRefProperty {

  private final TypeRef _owner;
  private final String _name;

  public TypeRefProperty(TypeRef owner, String name) {
    _owner = owner;
    _name = name;
  }

  public TypeRef getOwner() {
    return _owner;
  }

  public String getName() {
    return _name;
  }

  /** The value of the property on the object: its {@code getName()} or {@code isName()}. */
  public Object getValue(Object obj) {
    for (String prefix : new String[]{"get", "is"}) {
      try {
        Method getter = obj.getClass().getMethod(prefix + _name);
        return getter.invoke(obj);
      }
      catch (NoSuchMethodException e) {
        // try the next form
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
      catch (InvocationTargetException e) {
        Throwable cause = e.getCause();
        throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
      }
    }
    throw new IllegalArgumentException("No property " + _name + " on " + obj.getClass().getName());
  }

  @Override
  public String toString() {
    return _owner + "." + _name;
  }
}

// Stand-in for the scripting-language runtime's gw.util.GosuObjectUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

/**
 * Object tests.
 */
public class GosuObjectUtil {

  private GosuObjectUtil() {
  }

  /** Null-safe equality. */
  public static boolean equals(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }

  /** True when the object is a Java array of references (not of a primitive type). */
  public static boolean isJavaReferenceArray(Object o) {
    return o != null && o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive();
  }
}

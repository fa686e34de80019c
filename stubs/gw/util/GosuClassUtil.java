// Stand-in for the scripting-language runtime's gw.util.GosuClassUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

/**
 * Splits dotted type names.
 */
public class GosuClassUtil {

  private GosuClassUtil() {
  }

  /** The part before the last dot, or "" if there is none. */
  public static String getPackage(String fullyQualifiedName) {
    int i = fullyQualifiedName.lastIndexOf('.');
    return i < 0 ? "" : fullyQualifiedName.substring(0, i);
  }

  /** The part after the last dot, or the whole name if there is none. */
  public static String getNameNoPackage(String fullyQualifiedName) {
    int i = fullyQualifiedName.lastIndexOf('.');
    return i < 0 ? fullyQualifiedName : fullyQualifiedName.substring(i + 1);
  }
}

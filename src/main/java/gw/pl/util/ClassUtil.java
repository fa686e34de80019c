package gw.pl.util;

/**
 * Helpers for class and bean-property names.
 */
public class ClassUtil {

  protected ClassUtil() {
  }

  /**
   * The class name without its package; a nested class keeps its outer class, as in "Outer$Inner".
   */
  public static String getClassNameNoPackage(Class<?> cls) {
    String name = cls.getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * The class path location of a file in the package of the given class, e.g. "a/b/file.xml".
   */
  public static String getClasspathResourceLocation(Class<?> cls, String fileName) {
    String name = cls.getName();
    int lastDot = name.lastIndexOf('.');
    return lastDot < 0 ? fileName : name.substring(0, lastDot).replace('.', '/') + "/" + fileName;
  }

  public static String getNameWithFirstLetterCapped(String name) {
    if (name == null || name.length() == 0) {
      return name;
    }
    return Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  /**
   * "is" + the capped name for a Boolean property when the is-form is allowed, else "get" + the capped
   * name.
   */
  public static String getGetterName(String propertyName, Class<?> propertyType, boolean allowIsPrefix) {
    boolean isBoolean = propertyType == Boolean.class || propertyType == boolean.class;
    return (isBoolean && allowIsPrefix ? "is" : "get") + getNameWithFirstLetterCapped(propertyName);
  }

  public static String getSetterName(String propertyName) {
    return "set" + getNameWithFirstLetterCapped(propertyName);
  }
}

package gw.pl.util;

/**
 * Class loader helpers.
 */
public class ClassLoaderUtil {

  protected ClassLoaderUtil() {
  }

  /**
   * The loader of the given class, or the system class loader for classes of the boot class path.
   */
  public static ClassLoader getMyClassLoader(Class<?> cls) {
    ClassLoader loader = cls.getClassLoader();
    return loader != null ? loader : ClassLoader.getSystemClassLoader();
  }
}

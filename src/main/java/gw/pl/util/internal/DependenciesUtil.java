package gw.pl.util.internal;

/**
 * Looks dependencies up by the class of the registry that holds them.
 */
public class DependenciesUtil {

  protected DependenciesUtil() {
  }

  /**
   * The dependency registered under the key in the given dependencies class, or null if there is
   * none. Loading the dependencies class creates its instance.
   */
  public static Object getDependency(Class<? extends DependenciesBase> dependenciesClass, Class<?> key) {
    DependenciesBase instance = AllDependenciesState.getInstance(dependenciesClass);
    if (instance == null) {
      try {
        Class.forName(dependenciesClass.getName(), true, dependenciesClass.getClassLoader());
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
      instance = AllDependenciesState.getInstance(dependenciesClass);
    }
    return instance == null ? null : instance.getDependency(key);
  }
}

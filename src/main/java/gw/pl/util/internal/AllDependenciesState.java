package gw.pl.util.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Knows every dependencies class and its instance, so a dependency can be found by the class of the
 * registry that holds it.
 */
public class AllDependenciesState {
  private static final Map<Class<? extends DependenciesBase>, DependenciesBase> REGISTRIES =
      new LinkedHashMap<Class<? extends DependenciesBase>, DependenciesBase>();

  protected AllDependenciesState() {
  }

  /**
   * Records a dependencies class; its instance is added when it is constructed.
   */
  public static synchronized void registryDependenciesClass(Class<? extends DependenciesBase> dependenciesClass) {
    if (!REGISTRIES.containsKey(dependenciesClass)) {
      REGISTRIES.put(dependenciesClass, null);
    }
  }

  static synchronized void register(DependenciesBase instance) {
    REGISTRIES.put(instance.getClass(), instance);
  }

  /**
   * The instance of the dependencies class, or null if none has been constructed.
   */
  static synchronized DependenciesBase getInstance(Class<? extends DependenciesBase> dependenciesClass) {
    return REGISTRIES.get(dependenciesClass);
  }
}

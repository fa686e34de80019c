package gw.pl.util.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A registry of the objects the server depends on, keyed by the class or interface they are looked up
 * under. A subclass holds one instance and offers typed static getters and setters over it.
 */
public abstract class DependenciesBase {
  private final Map<Class<?>, Object> _dependencies = new ConcurrentHashMap<Class<?>, Object>();
  private volatile boolean _initializing;

  protected DependenciesBase() {
    AllDependenciesState.register(this);
  }

  /**
   * Null when nothing is registered under the key.
   */
  public <T> T getDependency(Class<T> key) {
    return key.cast(_dependencies.get(key));
  }

  /**
   * Registers the dependency under the key; null removes the entry.
   */
  public void setDependency(Class<?> key, Object dependency) {
    if (dependency == null) {
      _dependencies.remove(key);
    } else {
      _dependencies.put(key, dependency);
    }
  }

  public void clearDependencies() {
    _dependencies.clear();
  }

  public boolean getInitializing() {
    return _initializing;
  }

  public void setInitializing(boolean initializing) {
    _initializing = initializing;
  }
}

// Stand-in for the scripting-language runtime's gw.internal.xml.util.LockingLazyVar (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.util;

import java.util.function.Supplier;

/**
 * A value computed by {@link #init()} on the first {@link #get()}, once, under a lock.
 */
public abstract class LockingLazyVar<T> {

  private volatile boolean _initialized;
  private T _value;

  protected abstract T init();

  public T get() {
    if (!_initialized) {
      synchronized (this) {
        if (!_initialized) {
          _value = init();
          _initialized = true;
        }
      }
    }
    return _value;
  }

  public synchronized void clear() {
    _initialized = false;
    _value = null;
  }

  public boolean isLoaded() {
    return _initialized;
  }

  public static <Q> LockingLazyVar<Q> make(final Supplier<Q> supplier) {
    return new LockingLazyVar<Q>() {
      protected Q init() {
        return supplier.get();
      }
    };
  }
}

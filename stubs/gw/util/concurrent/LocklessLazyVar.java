// Stand-in for the scripting-language runtime's gw.util.concurrent.LocklessLazyVar (not in the repo, no registry serves it): only the members this code calls.
package gw.util.concurrent;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A value computed by {@link #init()} on the first {@link #get()} without taking a lock: threads
 * racing for it may each compute it, but all see the first value stored.
 */
public abstract class LocklessLazyVar<T> {

  private static final Object NULL = new Object();

  private final AtomicReference<Object> _value = new AtomicReference<Object>();

  /** Computes the value. */
  protected abstract T init();

  @SuppressWarnings("unchecked")
  public T get() {
    Object value = _value.get();
    if (value == null) {
      T computed = init();
      _value.compareAndSet(null, computed == null ? NULL : computed);
      value = _value.get();
    }
    return value == NULL ? null : (T) value;
  }

  /** Drops the value and returns the one dropped (null if none was computed). */
  @SuppressWarnings("unchecked")
  public T clear() {
    Object old = _value.getAndSet(null);
    return old == null || old == NULL ? null : (T) old;
  }

  public boolean isLoaded() {
    return _value.get() != null;
  }

  public static <Q> LocklessLazyVar<Q> make(final LockingLazyVar.LazyVarInit<Q> init) {
    return new LocklessLazyVar<Q>() {
      @Override
      protected Q init() {
        return init.init();
      }
    };
  }

  public static <Q> LocklessLazyVar<Q> of(LockingLazyVar.LazyVarInit<Q> init) {
    return make(init);
  }
}

// Stand-in for the scripting-language runtime's gw.util.concurrent.LockingLazyVar (not in the repo, no registry serves it): only the members this code calls.
package gw.util.concurrent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A value computed by {@link #init()} on the first {@link #get()}, once, under a lock, so that
 * threads racing for it all see the same value. {@link #clear()} makes the next get compute again.
 */
public abstract class LockingLazyVar<T> {

  private static final Object NULL = new Object();

  private final Lock _lock;
  private volatile Object _value;

  public LockingLazyVar() {
    this(new ReentrantLock());
  }

  public LockingLazyVar(Lock lock) {
    _lock = lock;
  }

  /** Computes the value; called at most once between clears. */
  protected abstract T init();

  @SuppressWarnings("unchecked")
  public T get() {
    Object value = _value;
    if (value == null) {
      _lock.lock();
      try {
        value = _value;
        if (value == null) {
          T computed = init();
          value = computed == null ? NULL : computed;
          _value = value;
        }
      } finally {
        _lock.unlock();
      }
    }
    return value == NULL ? null : (T) value;
  }

  /** Drops the value and returns the one dropped (null if none was computed). */
  @SuppressWarnings("unchecked")
  public T clear() {
    _lock.lock();
    try {
      Object old = _value;
      _value = null;
      return old == null || old == NULL ? null : (T) old;
    } finally {
      _lock.unlock();
    }
  }

  public boolean isLoaded() {
    return _value != null;
  }

  public static <Q> LockingLazyVar<Q> make(final LazyVarInit<Q> init) {
    return new LockingLazyVar<Q>() {
      @Override
      protected Q init() {
        return init.init();
      }
    };
  }

  /** Computes a lazy value. */
  public interface LazyVarInit<Q> {
    Q init();
  }
}

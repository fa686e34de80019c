// Stand-in for the scripting-language runtime's gw.internal.xml.util.LocklessLazyVar (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.util;

import java.util.function.Supplier;

/**
 * A value computed by {@link #init()} on the first {@link #get()} without a lock: threads racing for it may each
 * compute it, and one of the results is kept.
 */
public abstract class LocklessLazyVar<T> {

  private static final Object NONE = new Object();

  private volatile Object _value = NONE;

  protected abstract T init();

  @SuppressWarnings("unchecked")
  public T get() {
    Object value = _value;
    if (value == NONE) {
      value = init();
      _value = value;
    }
    return (T) value;
  }

  public void clear() {
    _value = NONE;
  }

  public boolean isLoaded() {
    return _value != NONE;
  }

  public static <Q> LocklessLazyVar<Q> of(final Supplier<Q> supplier) {
    return new LocklessLazyVar<Q>() {
      protected Q init() {
        return supplier.get();
      }
    };
  }
}

// Stand-in for the scripting-language runtime's gw.util.concurrent.LazyVar (not in the repo, no registry serves it): only the members this code calls.
package gw.util.concurrent;

import java.util.concurrent.locks.Lock;

/**
 * A value computed by {@link #init()} on the first {@link #get()}, once, under the given lock (or
 * a lock of its own).
 */
public abstract class LazyVar<T> extends LockingLazyVar<T> {

  public LazyVar() {
    super();
  }

  public LazyVar(Lock lock) {
    super(lock);
  }
}

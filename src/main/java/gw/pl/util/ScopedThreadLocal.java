package gw.pl.util;

/**
 * A thread local that belongs to a scope. Thread locals held in static fields use STATIC_SCOPE;
 * those of shorter-lived objects get a scope of their own.
 */
public class ScopedThreadLocal<T> extends ThreadLocal<T> {
  public static final Scope STATIC_SCOPE = new Scope();

  private final Scope _scope;

  /**
   * The scope a thread local belongs to.
   */
  public static class Scope {
  }

  public ScopedThreadLocal() {
    this(new Scope());
  }

  public ScopedThreadLocal(Scope scope) {
    _scope = scope;
  }

  /**
   * Drops the current thread's value, so the next get starts from the initial value again.
   */
  public void reset() {
    remove();
  }
}

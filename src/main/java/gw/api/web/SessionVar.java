package gw.api.web;

/**
 * A value held in the current web session.
 */
public class SessionVar<T> extends ScopedVar<T> {

  public SessionVar() {
    super(Scope.SESSION);
  }

  public SessionVar(T value) {
    super(value, Scope.SESSION);
  }
}

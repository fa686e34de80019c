package gw.api.web;

/**
 * A value held in the current web request.
 */
public class RequestVar<T> extends ScopedVar<T> {

  public RequestVar() {
    super(Scope.REQUEST);
  }

  public RequestVar(T value) {
    super(value, Scope.REQUEST);
  }
}

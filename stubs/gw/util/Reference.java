// Stand-in for the scripting-language runtime's gw.util.Reference (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

/**
 * A mutable holder for one value.
 */
public class Reference<T> {

  private T _value;

  public Reference() {
  }

  public T get() {
    return _value;
  }

  public void set(T value) {
    _value = value;
  }
}

// Stand-in for the scripting-language runtime's gw.xml.ws.WsiRequestLocal (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws;

/**
 * A value held for the web service request the current thread is serving.
 */
public class WsiRequestLocal<T> {

  private final ThreadLocal<T> _value = new ThreadLocal<>();

  public T get() {
    return _value.get();
  }

  public void set(T value) {
    _value.set(value);
  }

  public void remove() {
    _value.remove();
  }
}

// Stand-in for the scripting-language runtime's gw.util.Pair (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * An immutable pair of two values.
 */
public class Pair<F, S> implements Serializable {

  private final F _first;
  private final S _second;

  public Pair(F first, S second) {
    _first = first;
    _second = second;
  }

  public static <F, S> Pair<F, S> make(F first, S second) {
    return new Pair<F, S>(first, second);
  }

  public static <F, S> Pair<F, S> of(F first, S second) {
    return new Pair<F, S>(first, second);
  }

  public F getFirst() {
    return _first;
  }

  public S getSecond() {
    return _second;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pair<?, ?> that = (Pair<?, ?>) o;
    return Objects.equals(_first, that._first) && Objects.equals(_second, that._second);
  }

  @Override
  public int hashCode() {
    return 31 * Objects.hashCode(_first) + Objects.hashCode(_second);
  }

  @Override
  public String toString() {
    return "(" + _first + ", " + _second + ")";
  }
}

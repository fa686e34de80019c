// Stand-in for the scripting-language runtime's gw.util.Triple (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * An immutable triple of values.
 */
public class Triple<F, S, T> implements Serializable {

  private final F _first;
  private final S _second;
  private final T _third;

  public Triple(F first, S second, T third) {
    _first = first;
    _second = second;
    _third = third;
  }

  public static <F, S, T> Triple<F, S, T> make(F first, S second, T third) {
    return new Triple<F, S, T>(first, second, third);
  }

  public F getFirst() {
    return _first;
  }

  public S getSecond() {
    return _second;
  }

  public T getThird() {
    return _third;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Triple<?, ?, ?> that = (Triple<?, ?, ?>) o;
    return Objects.equals(_first, that._first) && Objects.equals(_second, that._second)
        && Objects.equals(_third, that._third);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_first, _second, _third);
  }

  @Override
  public String toString() {
    return "(" + _first + ", " + _second + ", " + _third + ")";
  }
}

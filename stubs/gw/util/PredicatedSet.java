// Stand-in for the scripting-language runtime's gw.util.PredicatedSet (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.util.HashSet;

/**
 * A hash set that takes only the elements the predicate accepts; add returns false for the rest.
 * A null predicate accepts everything.
 */
public class PredicatedSet<T> extends HashSet<T> {

  private final Predicate<? super T> _predicate;

  public PredicatedSet(Predicate<? super T> predicate) {
    _predicate = predicate;
  }

  @Override
  public boolean add(T t) {
    if (_predicate != null && !_predicate.evaluate(t)) {
      return false;
    }
    return super.add(t);
  }
}

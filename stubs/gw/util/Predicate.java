// Stand-in for the scripting-language runtime's gw.util.Predicate (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

/**
 * A test on one value.
 */
public interface Predicate<T> {

  boolean evaluate(T item);
}

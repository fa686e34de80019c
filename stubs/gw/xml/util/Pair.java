// Stand-in for the scripting-language runtime's gw.xml.util.Pair (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.util;

/**
 * An immutable pair of two values; the XML library's name for {@link gw.util.Pair}.
 */
public class Pair<F, S> extends gw.util.Pair<F, S> {

  public Pair(F first, S second) {
    super(first, second);
  }
}

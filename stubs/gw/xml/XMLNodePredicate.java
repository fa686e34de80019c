// Stand-in for the scripting-language runtime's gw.xml.XMLNodePredicate (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * Chooses nodes of a tree.
 */
public interface XMLNodePredicate<T> {

  boolean accept(T node);
}

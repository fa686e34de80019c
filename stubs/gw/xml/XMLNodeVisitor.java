// Stand-in for the scripting-language runtime's gw.xml.XMLNodeVisitor (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * Called on each node of a tree that is walked.
 */
public interface XMLNodeVisitor<T> {

  void visit(T node);
}

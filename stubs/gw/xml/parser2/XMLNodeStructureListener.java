// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLNodeStructureListener (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

/**
 * Told when a node gains or loses a child.
 */
public interface XMLNodeStructureListener<T> {

  void childAdded(T child);

  void childRemoved(T child);
}

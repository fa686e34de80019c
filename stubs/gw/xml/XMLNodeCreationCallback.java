// Stand-in for the scripting-language runtime's gw.xml.XMLNodeCreationCallback (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * Told of each node the parser makes, once it is complete.
 */
public interface XMLNodeCreationCallback {

  void nodeCreated(IXMLNodeParserCallbacks node);
}

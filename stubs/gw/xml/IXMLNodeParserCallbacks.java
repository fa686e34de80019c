// Stand-in for the scripting-language runtime's gw.xml.IXMLNodeParserCallbacks (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import javax.xml.namespace.QName;

/**
 * What the parser calls on the nodes it builds.
 */
public interface IXMLNodeParserCallbacks {

  /** The node was made for this element, read at this place. */
  void parseStarted(QName qname, FileNameAndLineNumber location, boolean commented);

  void parseAttribute(String name, String value);

  void parseChild(IXMLNodeParserCallbacks child);

  /** The text of the element, when it has any that is not white space. */
  void parseText(String text);

  void parseFinished();

  /** Where the node was read. */
  FileNameAndLineNumber getLocation();
}

// Stand-in for the scripting-language runtime's gw.xml.XMLNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import javax.xml.namespace.QName;

/**
 * A node of an XML tree of no particular type.
 */
public class XMLNode extends AbstractXMLNode<XMLNode> {

  public XMLNode() {
  }

  public XMLNode(String elementName) {
    super(elementName);
  }

  public XMLNode(QName qname) {
    super(qname);
  }
}

// Stand-in for the scripting-language runtime's gw.xml.XMLNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.io.InputStream;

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

  /** Reads the stream into a tree of untyped nodes. */
  public static XMLNode parse(InputStream in) {
    return new XMLParser<XMLNode>((qname, parent, attributes) -> null).parseInputStream(in, null);
  }
}

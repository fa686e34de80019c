// Stand-in for the scripting-language runtime's gw.xml.xsd.XSDParser (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd;

import gw.xml.XMLParserBase;
import gw.xml.xsd.schema.XSDSchema;
import gw.xml.xsd.schema.XSDXMLNode;

import java.io.InputStream;

/**
 * Reads a schema document into nodes: the root {@code schema} element is an {@link XSDSchema}, every other
 * element a plain schema node of its name.
 */
public class XSDParser extends XMLParserBase<XSDXMLNode> {

  public XSDParser() {
    super((qname, parent, attributes) -> parent == null && "schema".equals(qname.getLocalPart()) ? new XSDSchema() : new Node(qname.getLocalPart()));
  }

  /** The schema document of the stream; the name is used in messages. */
  public XSDXMLNode parseXSD(InputStream in, String name) {
    return parseInputStream(in, name, null);
  }

  private static class Node extends XSDXMLNode {
    Node(String localName) {
      super(localName);
    }
  }
}

// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.XSDBasedXMLNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.xml.AbstractXMLNode;

import javax.xml.namespace.QName;

/**
 * A node of a document read against a package of XSD types.
 */
public class XSDBasedXMLNode extends AbstractXMLNode<XSDBasedXMLNode> {

  private final String _namespace;

  public XSDBasedXMLNode(QName qname, String namespace) {
    super(qname);
    _namespace = namespace;
  }

  /** The package of the XSD types this node belongs to. */
  public String getNamespace() {
    return _namespace;
  }
}

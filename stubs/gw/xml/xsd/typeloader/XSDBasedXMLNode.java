// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.XSDBasedXMLNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.xml.AbstractXMLNode;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * A node of a document read against a package of XSD types.
 */
public class XSDBasedXMLNode extends AbstractXMLNode<XSDBasedXMLNode> {

  private final String _namespace;
  private final IXmlNodeTypeFromXsd<?> _type;

  public XSDBasedXMLNode(QName qname, String namespace) {
    super(qname);
    _namespace = namespace;
    _type = null;
  }

  /** A node made through the type of its element (see {@link XSDResourceTypeLoaderBase}). */
  public XSDBasedXMLNode(QName qname, IXmlNodeTypeFromXsd<?> type) {
    super(qname);
    _namespace = type.getNamespace();
    _type = type;
  }

  /** The package of the XSD types this node belongs to. */
  public String getNamespace() {
    return _namespace;
  }

  /** The type of the node's element; null for a node read by {@link XSDBasedXMLNodeFactory}. */
  public IXmlNodeTypeFromXsd<?> getType() {
    return _type;
  }

  /** Marks the element nil ({@code xsi:nil="true"}, with the prefix declared on it), or takes the mark away. */
  public void setNil(boolean nil) {
    setAttributeValue("xmlns:xsi", nil ? XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI : null);
    setAttributeValue("xsi:nil", nil ? "true" : null);
  }
}

// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.XSDBasedXMLNodeFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.xml.XMLNodeFactory;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Makes an {@link XSDBasedXMLNode} of the given package of XSD types for each element.
 */
public class XSDBasedXMLNodeFactory implements XMLNodeFactory<XSDBasedXMLNode> {

  private final String _namespace;

  public XSDBasedXMLNodeFactory(String namespace) {
    _namespace = namespace;
  }

  public XSDBasedXMLNode createNode(QName qname, XSDBasedXMLNode parent, Attributes attributes) {
    return new XSDBasedXMLNode(qname, _namespace);
  }
}

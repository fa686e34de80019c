// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDElement (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * An element declaration or reference ({@code xsd:element}), made for the node it will be added to.
 */
public class XSDElement extends XSDXMLNode {

  public XSDElement(XSDXMLNode parent) {
    super("element");
    setParent(parent);
  }
}

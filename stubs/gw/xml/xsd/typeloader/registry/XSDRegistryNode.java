// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.registry.XSDRegistryNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader.registry;

import gw.xml.XMLNode;

import java.util.List;

/**
 * The root of an XSD registry file, {@code <xsd-registry>}: one {@code <xsd>} child per schema it lists.
 */
public class XSDRegistryNode extends XMLNode {

  public XSDRegistryNode() {
    super("xsd-registry");
  }

  /** The listed schemas, in file order. */
  public List<XSDNode> getXSDs() {
    return getChildList(XSDNode.class);
  }
}

// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.registry.XSDNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader.registry;

import gw.xml.XMLNode;

/**
 * A schema an XSD registry file lists: {@code <xsd namespace="..." file-location="..."/>}, the package its types go
 * in and its file, relative to the XSD folder.
 */
public class XSDNode extends XMLNode {

  public XSDNode() {
    super("xsd");
  }

  public String getNamespace() {
    return getAttributeValue("namespace");
  }

  public String getFileLocation() {
    return getAttributeValue("file-location");
  }
}

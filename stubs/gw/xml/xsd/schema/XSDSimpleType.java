// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDSimpleType (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * A simple type. ({@code xsd:simpleType})
 */
public class XSDSimpleType extends XSDXMLNode {

  public XSDSimpleType() {
    super("simpleType");
  }
}

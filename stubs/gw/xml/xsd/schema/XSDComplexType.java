// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDComplexType (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * A complex type. ({@code xsd:complexType})
 */
public class XSDComplexType extends XSDXMLNode {

  public XSDComplexType() {
    super("complexType");
  }
}

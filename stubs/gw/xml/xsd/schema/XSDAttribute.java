// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDAttribute (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * An attribute declaration. ({@code xsd:attribute})
 */
public class XSDAttribute extends XSDXMLNode {

  public XSDAttribute() {
    super("attribute");
  }
}

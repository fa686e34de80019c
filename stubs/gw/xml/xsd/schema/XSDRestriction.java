// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDRestriction (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * A restriction of a base type. ({@code xsd:restriction})
 */
public class XSDRestriction extends XSDXMLNode {

  public XSDRestriction() {
    super("restriction");
  }
}

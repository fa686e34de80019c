// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDChoice (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * A choice between particles. ({@code xsd:choice})
 */
public class XSDChoice extends XSDXMLNode {

  public XSDChoice() {
    super("choice");
  }
}

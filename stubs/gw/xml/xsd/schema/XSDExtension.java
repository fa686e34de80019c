// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDExtension (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * An extension of a base type. ({@code xsd:extension})
 */
public class XSDExtension extends XSDXMLNode {

  public XSDExtension() {
    super("extension");
  }
}

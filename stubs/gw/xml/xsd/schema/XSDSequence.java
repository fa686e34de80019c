// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDSequence (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * A sequence of particles. ({@code xsd:sequence})
 */
public class XSDSequence extends XSDXMLNode {

  public XSDSequence() {
    super("sequence");
  }
}

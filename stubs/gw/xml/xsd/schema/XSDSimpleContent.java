// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDSimpleContent (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * The simple content of a complex type. ({@code xsd:simpleContent})
 */
public class XSDSimpleContent extends XSDXMLNode {

  public XSDSimpleContent() {
    super("simpleContent");
  }
}

// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDEnumeration (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

/**
 * One allowed value of a restriction. ({@code xsd:enumeration})
 */
public class XSDEnumeration extends XSDXMLNode {

  public XSDEnumeration() {
    super("enumeration");
  }
}

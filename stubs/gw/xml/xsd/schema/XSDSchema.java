// Stand-in for the scripting-language runtime's gw.xml.xsd.schema.XSDSchema (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.schema;

import javax.xml.XMLConstants;

/**
 * The root of a schema document ({@code xsd:schema}), declaring the {@code xsd} prefix.
 */
public class XSDSchema extends XSDXMLNode {

  public XSDSchema() {
    super("schema");
    setAttributeValue("xmlns:" + PREFIX, XMLConstants.W3C_XML_SCHEMA_NS_URI);
  }
}

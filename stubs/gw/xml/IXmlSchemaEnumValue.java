// Stand-in for the scripting-language runtime's gw.xml.IXmlSchemaEnumValue (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

/**
 * A constant of an enumeration declared in a schema.
 */
public interface IXmlSchemaEnumValue {

  /** The text of the constant in the XML. */
  String getStringValue();
}

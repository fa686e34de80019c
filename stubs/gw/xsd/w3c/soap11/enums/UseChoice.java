// Stand-in for the scripting-language runtime's gw.xsd.w3c.soap11.enums.UseChoice (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.soap11.enums;

import gw.xml.IXmlSchemaEnumValue;

/**
 * How the parts of a SOAP message are written: as the schema gives them (literal) or by an encoding.
 */
public enum UseChoice implements IXmlSchemaEnumValue {
  Literal("literal"),
  Encoded("encoded");

  private final String _value;

  UseChoice(String value) {
    _value = value;
  }

  /** The value as written in the WSDL. */
  public String getStringValue() {
    return _value;
  }
}

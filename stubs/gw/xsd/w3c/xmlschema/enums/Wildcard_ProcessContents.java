// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.enums.Wildcard_ProcessContents (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.enums;

import gw.xml.IXmlSchemaEnumValue;

/**
 * The {@code processContents} of an XML Schema wildcard: how the content it allows is validated.
 */
public enum Wildcard_ProcessContents implements IXmlSchemaEnumValue {
  Skip("skip"),
  Lax("lax"),
  Strict("strict");

  private final String _stringValue;

  Wildcard_ProcessContents(String stringValue) {
    _stringValue = stringValue;
  }

  public String getStringValue() {
    return _stringValue;
  }

  @Override
  public String toString() {
    return _stringValue;
  }
}

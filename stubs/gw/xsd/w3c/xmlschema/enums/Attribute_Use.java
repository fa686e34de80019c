// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.enums.Attribute_Use (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.enums;

import gw.xml.IXmlSchemaEnumValue;

/**
 * The {@code use} of an attribute declaration.
 */
public enum Attribute_Use implements IXmlSchemaEnumValue {
  Prohibited("prohibited"),
  Optional("optional"),
  Required("required");

  private final String _stringValue;

  Attribute_Use(String stringValue) {
    _stringValue = stringValue;
  }

  public String getStringValue() {
    return _stringValue;
  }

  public static Attribute_Use forValue(String value) {
    for (Attribute_Use constant : values()) {
      if (constant._stringValue.equals(value)) {
        return constant;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return _stringValue;
  }
}

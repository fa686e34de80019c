// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.enums.FormChoice (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.enums;

import gw.xml.IXmlSchemaEnumValue;

/**
 * XML Schema's {@code formChoice}: whether local names are qualified.
 */
public enum FormChoice implements IXmlSchemaEnumValue {
  Qualified("qualified"),
  Unqualified("unqualified");

  private final String _stringValue;

  FormChoice(String stringValue) {
    _stringValue = stringValue;
  }

  public String getStringValue() {
    return _stringValue;
  }

  public static FormChoice forValue(String value) {
    for (FormChoice constant : values()) {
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

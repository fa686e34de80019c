// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.enums.AllNNI (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.enums;

import gw.xml.IXmlSchemaEnumValue;

/**
 * XML Schema's {@code allNNI}: a maximum occurrence, a number or {@code unbounded}; only the keyword is an enumeration value.
 */
public enum AllNNI implements IXmlSchemaEnumValue {
  Unbounded("unbounded");

  private final String _stringValue;

  AllNNI(String stringValue) {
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

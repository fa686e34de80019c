// Stand-in for the scripting-language runtime's gw.xml.XmlSimpleValue (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import gw.internal.xml.XmlSerializationContext;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The value of an attribute or of an element's simple content: the Java value together with its XML text.
 */
public abstract class XmlSimpleValue {

  /** The Java value. */
  public abstract Object getValue();

  /** The value as the scripting language sees it: the Java value. */
  public Object getGosuValue() {
    return getValue();
  }

  /** The text of the value. */
  public abstract String getStringValue();

  public abstract TypeRef getValueType();

  /** The text written into the XML. */
  public String serialize(XmlSerializationContext context) {
    return getStringValue();
  }

  /** The qualified names the value refers to (for QName values). */
  public abstract List<QName> getQNames();

  public static XmlSimpleValue makeStringInstance(String value) {
    return gw.internal.xml.XmlSchemaTypeToJavaTypeMappings.STRING.makeSimpleValue(value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof XmlSimpleValue && getStringValue().equals(((XmlSimpleValue) o).getStringValue());
  }

  @Override
  public int hashCode() {
    return getStringValue().hashCode();
  }

  @Override
  public String toString() {
    return getStringValue();
  }
}

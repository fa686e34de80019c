// Stand-in for the scripting-language runtime's gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.simplevaluefactory;

import gw.internal.xml.XmlDeserializationContext;
import gw.xml.TypeRef;
import gw.xml.XmlSimpleValue;

/**
 * Makes simple values of one Java type: from a Java value, or from the XML text of one.
 */
public abstract class XmlSimpleValueFactory {

  public abstract TypeRef getValueType();

  protected abstract XmlSimpleValue _makeSimpleValue(Object value);

  protected abstract XmlSimpleValue _deserialize(XmlDeserializationContext context, String stringValue, boolean isDefault);

  public final XmlSimpleValue makeSimpleValue(Object value) {
    return value == null ? null : _makeSimpleValue(value);
  }

  public final XmlSimpleValue deserialize(String stringValue) {
    return deserialize(null, stringValue, false);
  }

  public final XmlSimpleValue deserialize(XmlDeserializationContext context, String stringValue, boolean isDefault) {
    return stringValue == null ? null : _deserialize(context, stringValue, isDefault);
  }
}

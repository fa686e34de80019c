// Stand-in for the scripting-language runtime's gw.internal.xml.XmlEnumerationTypeDataImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.IXmlSchemaEnumValue;
import gw.xml.XmlSimpleValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type data of a generated enumeration: finds constants by their text.
 */
public class XmlEnumerationTypeDataImpl {

  private static final Map<Class<?>, XmlEnumerationTypeDataImpl> BY_CLASS = new ConcurrentHashMap<>();

  private final Class<?> _javaClass;

  protected XmlEnumerationTypeDataImpl(Class<?> javaClass) {
    _javaClass = javaClass;
  }

  public static XmlEnumerationTypeDataImpl forClass(Class<?> javaClass) {
    return BY_CLASS.computeIfAbsent(javaClass, XmlEnumerationTypeDataImpl::new);
  }

  public Class<?> getJavaClass() {
    return _javaClass;
  }

  /** The constant whose text is the value, or null when there is none. */
  public Object cg_forValue(Object value) {
    if (value == null) {
      return null;
    }
    String text = value instanceof IXmlSchemaEnumValue ? ((IXmlSchemaEnumValue) value).getStringValue() : value.toString();
    for (Object constant : _javaClass.getEnumConstants()) {
      if (((IXmlSchemaEnumValue) constant).getStringValue().equals(text)) {
        return constant;
      }
    }
    return null;
  }

  public XmlSimpleValue getEnumSimpleValue(Object constant) {
    return XmlSchemaTypeToJavaTypeMappings.STRING.makeSimpleValue(((IXmlSchemaEnumValue) constant).getStringValue());
  }
}

// Stand-in for the scripting-language runtime's gw.internal.xml.XmlAttributeTypeDataImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlElement;
import gw.xml.XmlException;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * The type data of a generated attribute class: the attribute's name (the static field {@code $QNAME}); it sets the
 * attribute on an element or type instance.
 */
public class XmlAttributeTypeDataImpl {

  private static final Map<Class<?>, XmlAttributeTypeDataImpl> BY_CLASS = new ConcurrentHashMap<>();

  private final Class<?> _javaClass;

  protected XmlAttributeTypeDataImpl(Class<?> javaClass) {
    _javaClass = javaClass;
  }

  public static XmlAttributeTypeDataImpl forClass(Class<?> javaClass) {
    return BY_CLASS.computeIfAbsent(javaClass, XmlAttributeTypeDataImpl::new);
  }

  public Class<?> getJavaClass() {
    return _javaClass;
  }

  public QName getQName() {
    try {
      return (QName) _javaClass.getField("$QNAME").get(null);
    }
    catch (ReflectiveOperationException e) {
      throw new XmlException("No $QNAME on " + _javaClass.getName(), e);
    }
  }

  public void set(XmlTypeInstance instance, Object value) {
    instance.setAttributeSimpleValue(getQName(), createSimpleValue(value));
  }

  public void set(XmlElement element, Object value) {
    set(element.get$TypeInstance(), value);
  }

  public XmlSimpleValue createSimpleValue(Object value) {
    return XmlSchemaTypeToJavaTypeMappings.toSimpleValue(value);
  }
}

// Stand-in for the scripting-language runtime's marshalling of Java bean classes in web service messages (not in the repo, no registry serves it): only what the services of this code send.
package gw.internal.xml.ws.server.marshal;

import gw.internal.xml.ws.server.WsiServiceInfo;
import gw.lang.reflect.IType;
import gw.xml.XmlElement;
import gw.xml.ws.WebServiceException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

/**
 * Values of a class with a public constructor taking no arguments: each bean property that has a getter travels as a
 * child element named after it (a null value is left out), in the order of the names; one that also has a setter is
 * read back from it.
 */
public class BeanMarshalInfo extends MarshalInfo {

  private final Class<?> _javaClass;
  private final WsiServiceInfo _serviceInfo;
  private final Map<String, PropertyDescriptor> _properties = new TreeMap<>();

  public BeanMarshalInfo(IType type, Class<?> javaClass, boolean component, WsiServiceInfo serviceInfo) {
    super(type, component);
    _javaClass = javaClass;
    _serviceInfo = serviceInfo;
    try {
      for (PropertyDescriptor property : Introspector.getBeanInfo(javaClass, Object.class).getPropertyDescriptors()) {
        if (property.getReadMethod() != null) {
          _properties.put(property.getName(), property);
        }
      }
    } catch (IntrospectionException e) {
      throw new WebServiceException("Values of " + type.getName() + " cannot be sent in a web service message", e);
    }
  }

  /** True for a class whose values can travel as beans: a public class with a public constructor taking no arguments. */
  public static boolean isBean(Class<?> javaClass) {
    try {
      return java.lang.reflect.Modifier.isPublic(javaClass.getModifiers()) && javaClass.getConstructor() != null;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  @Override
  public Object unmarshal(XmlElement element) {
    try {
      Object bean = _javaClass.getConstructor().newInstance();
      for (XmlElement child : element.get$Children()) {
        PropertyDescriptor property = _properties.get(child.get$QName().getLocalPart());
        if (property != null && property.getWriteMethod() != null && !child.is$Nil()) {
          property.getWriteMethod().invoke(bean, XmlMarshaller.getMarshalInfo(property.getReadMethod().getGenericReturnType(), false, _serviceInfo).unmarshal(child));
        }
      }
      return bean;
    } catch (ReflectiveOperationException e) {
      throw new WebServiceException("A value of " + getType().getName() + " cannot be read from a web service message", e);
    }
  }

  @Override
  public void marshal(XmlElement element, Object value) {
    QName name = element.get$QName();
    try {
      for (PropertyDescriptor property : _properties.values()) {
        Object propertyValue = property.getReadMethod().invoke(value);
        if (propertyValue != null) {
          XmlElement child = new XmlElement(new QName(name.getNamespaceURI(), property.getName(), name.getPrefix()));
          XmlMarshaller.getMarshalInfo(property.getReadMethod().getGenericReturnType(), false, _serviceInfo).marshal(child, propertyValue);
          element.addChild(child);
        }
      }
    } catch (ReflectiveOperationException e) {
      throw new WebServiceException("A value of " + getType().getName() + " cannot be written to a web service message", e);
    }
  }

  /** The complex type named after the class (declared once a schema): its properties, in order, each optional. */
  @Override
  public void declareType(XmlElement declaration, XmlElement schema) {
    String typeName = _javaClass.getSimpleName();
    declaration.setAttributeValue("type", "tns:" + typeName);
    for (XmlElement child : schema.get$Children()) {
      if (typeName.equals(child.getAttributeValue("name")) && "complexType".equals(child.get$QName().getLocalPart())) {
        return;
      }
    }
    XmlElement sequence = xsd("sequence");
    schema.addChild(xsd("complexType", "name", typeName).withChild(sequence));
    for (PropertyDescriptor property : _properties.values()) {
      XmlElement element = xsd("element", "name", property.getName(), "minOccurs", "0");
      XmlMarshaller.declareType(element, property.getReadMethod().getGenericReturnType(), schema, _serviceInfo);
      sequence.addChild(element);
    }
  }
}

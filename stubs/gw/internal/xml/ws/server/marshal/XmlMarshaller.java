// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.marshal.XmlMarshaller (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server.marshal;

import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.internal.xml.ws.server.WsiServiceInfo;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaBackedType;
import gw.xml.XmlElement;
import gw.xml.util.Pair;
import gw.xml.ws.WebServiceException;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * Finds how values of a type travel in web service messages: by a factory registered for the type (or one of its
 * supertypes), else as an XML element, an enumeration's code, the text of a simple schema type, the items of an array or
 * a collection, a bean's properties, or the name of one of the values a class lists as its constants.
 */
public class XmlMarshaller {

  private static final Map<IType, MarshalInfoFactory> CUSTOM_FACTORIES = new ConcurrentHashMap<>();

  public static void addCustomMarshallerFactory(IType type, MarshalInfoFactory factory) {
    CUSTOM_FACTORIES.put(type, factory);
  }

  /** How values of the type travel; a type that cannot travel is a {@link WebServiceException}. */
  public static MarshalInfo getMarshalInfo(IType type, boolean component, WsiServiceInfo serviceInfo) {
    for (IType t : type.getAllTypesInHierarchy()) {
      MarshalInfoFactory factory = CUSTOM_FACTORIES.get(t);
      if (factory != null) {
        return factory.createMarshalInfoForType(type, component, serviceInfo);
      }
    }
    Class<?> javaClass = type instanceof IJavaBackedType ? ((IJavaBackedType) type).getBackingClass() : null;
    if (javaClass != null && XmlElement.class.isAssignableFrom(javaClass)) {
      return new ElementMarshalInfo(type, component);
    }
    if (type instanceof IEnumType || (javaClass != null && javaClass.isEnum()
                                      && XmlSchemaTypeToJavaTypeMappings.factoryFor(javaClass) == null)) {
      return new EnumMarshalInfo(type, component);
    }
    XmlSimpleValueFactory factory = javaClass == null ? null : XmlSchemaTypeToJavaTypeMappings.factoryFor(javaClass);
    if (factory != null) {
      Pair<QName, XmlSimpleValueFactory> schemaType = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(factory.getValueType());
      return new SimpleValueMarshalInfo(type, schemaType != null ? schemaType.getFirst() : new QName(XmlSchemaTypeToJavaTypeMappings.XSD_NS, "string"),
                                        factory, null, component);
    }
    if (javaClass != null && javaClass.isArray()) {
      Class<?> itemClass = javaClass.getComponentType();
      return new ArrayMarshalInfo(type, javaClass, itemClass == Object.class || itemClass == Serializable.class ? null
                                                   : getMarshalInfo(itemClass, true, serviceInfo), component, serviceInfo);
    }
    if (javaClass != null && Collection.class.isAssignableFrom(javaClass)) {
      return new ArrayMarshalInfo(type, javaClass, null, component, serviceInfo);
    }
    if (javaClass != null && BeanMarshalInfo.isBean(javaClass)) {
      return new BeanMarshalInfo(type, javaClass, component, serviceInfo);
    }
    if (javaClass != null && !EnumMarshalInfo.constants(javaClass).isEmpty()) {
      return new EnumMarshalInfo(type, component);
    }
    throw new WebServiceException("Values of " + type.getName() + " cannot be sent in a web service message");
  }

  /** How values of the Java type travel: as {@link #getMarshalInfo(IType, boolean, WsiServiceInfo)}, the items of a collection as its type argument. */
  public static MarshalInfo getMarshalInfo(Type javaType, boolean component, WsiServiceInfo serviceInfo) {
    if (javaType instanceof ParameterizedType && ((ParameterizedType) javaType).getRawType() instanceof Class
        && Collection.class.isAssignableFrom((Class<?>) ((ParameterizedType) javaType).getRawType())) {
      Class<?> javaClass = (Class<?>) ((ParameterizedType) javaType).getRawType();
      Type itemType = ((ParameterizedType) javaType).getActualTypeArguments()[0];
      return new ArrayMarshalInfo(TypeSystem.get(javaClass), javaClass, itemType instanceof Class || itemType instanceof ParameterizedType
                                  ? getMarshalInfo(itemType, true, serviceInfo) : null, component, serviceInfo);
    }
    Class<?> javaClass = javaType instanceof Class ? (Class<?>) javaType
                         : javaType instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) javaType).getRawType() : Object.class;
    return getMarshalInfo(TypeSystem.get(javaClass), component, serviceInfo);
  }

  /** Declares how values of the Java type travel (see {@link MarshalInfo#declareType}); one that cannot travel is declared {@code xs:anyType}. */
  public static void declareType(XmlElement declaration, Type javaType, XmlElement schema, WsiServiceInfo serviceInfo) {
    try {
      getMarshalInfo(javaType, false, serviceInfo).declareType(declaration, schema);
    } catch (WebServiceException e) {
      declaration.setAttributeValue("type", "xs:anyType");
    }
  }

  /** An XML element value: the one element the message element holds. */
  private static class ElementMarshalInfo extends MarshalInfo {

    ElementMarshalInfo(IType type, boolean component) {
      super(type, component);
    }

    @Override
    public Object unmarshal(XmlElement element) {
      List<XmlElement> children = element.get$Children();
      return children.isEmpty() ? null : children.get(0);
    }

    @Override
    public void marshal(XmlElement element, Object value) {
      element.addChild((XmlElement) value);
    }

    @Override
    public void declareType(XmlElement declaration, XmlElement schema) {
      declaration.addChild(xsd("complexType").withChild(xsd("sequence").withChild(xsd("any", "minOccurs", "0", "processContents", "lax"))));
    }
  }
}

// Stand-in for the scripting-language runtime's marshalling of arrays and collections in web service messages (not in the repo, no registry serves it): only what the services of this code send.
package gw.internal.xml.ws.server.marshal;

import gw.internal.xml.ws.server.WsiServiceInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.xml.XmlElement;
import gw.xml.ws.WebServiceException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.namespace.QName;

/**
 * Values of an array or a collection: each item travels as a child element {@code Entry}, in order (a null item
 * as a nil one). Items of any type (a collection's whose item type is not known, an array of objects) are written as
 * the type of each item and read as text.
 */
public class ArrayMarshalInfo extends MarshalInfo {

  private final Class<?> _javaClass;
  private final MarshalInfo _itemInfo;
  private final WsiServiceInfo _serviceInfo;

  /**
   * @param itemInfo how the items travel, or null where the item type is not known
   */
  public ArrayMarshalInfo(IType type, Class<?> javaClass, MarshalInfo itemInfo, boolean component, WsiServiceInfo serviceInfo) {
    super(type, component);
    _javaClass = javaClass;
    _itemInfo = itemInfo;
    _serviceInfo = serviceInfo;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object unmarshal(XmlElement element) {
    List<Object> items = new ArrayList<>();
    MarshalInfo itemInfo = _itemInfo != null ? _itemInfo : XmlMarshaller.getMarshalInfo(JavaTypes.STRING(), true, _serviceInfo);
    for (XmlElement child : element.get$Children()) {
      items.add(child.is$Nil() ? null : itemInfo.unmarshal(child));
    }
    if (_javaClass.isArray()) {
      Object array = Array.newInstance(_javaClass.getComponentType(), items.size());
      for (int i = 0; i < items.size(); i++) {
        Array.set(array, i, items.get(i));
      }
      return array;
    }
    Collection<Object> collection;
    if (!_javaClass.isInterface()) {
      try {
        collection = (Collection<Object>) _javaClass.getConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new WebServiceException("A value of " + getType().getName() + " cannot be read from a web service message", e);
      }
    } else {
      collection = SortedSet.class.isAssignableFrom(_javaClass) ? new TreeSet<>()
                   : Set.class.isAssignableFrom(_javaClass) ? new LinkedHashSet<>() : new ArrayList<>();
    }
    collection.addAll(items);
    return collection;
  }

  @Override
  public void marshal(XmlElement element, Object value) {
    QName name = element.get$QName();
    Iterable<?> items = _javaClass.isArray() ? arrayItems(value) : (Collection<?>) value;
    for (Object item : items) {
      XmlElement child = new XmlElement(new QName(name.getNamespaceURI(), "Entry", name.getPrefix()));
      if (item == null) {
        child.set$Nil(true);
      } else {
        (_itemInfo != null ? _itemInfo : XmlMarshaller.getMarshalInfo(TypeSystem.getFromObject(item), true, _serviceInfo)).marshal(child, item);
      }
      element.addChild(child);
    }
  }

  /** A type of its own: a sequence of {@code Entry} elements of the item type ({@code xs:anyType} where it is not known). */
  @Override
  public void declareType(XmlElement declaration, XmlElement schema) {
    XmlElement entry = xsd("element", "name", "Entry", "minOccurs", "0", "maxOccurs", "unbounded", "nillable", "true");
    if (_itemInfo != null) {
      _itemInfo.declareType(entry, schema);
    } else {
      entry.setAttributeValue("type", "xs:anyType");
    }
    declaration.addChild(xsd("complexType").withChild(xsd("sequence").withChild(entry)));
  }

  private static List<Object> arrayItems(Object array) {
    List<Object> items = new ArrayList<>();
    for (int i = 0; i < Array.getLength(array); i++) {
      items.add(Array.get(array, i));
    }
    return items;
  }
}

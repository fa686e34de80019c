// Stand-in for the scripting-language runtime's gw.internal.xml.XmlElementTypeDataImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlException;
import gw.xml.XmlTypeInstanceTypeData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * The type data of a generated element class: its name (the static field {@code $QNAME}) and how to make one.
 */
public class XmlElementTypeDataImpl implements XmlElementTypeData {

  private static final Map<Class<?>, XmlElementTypeDataImpl> BY_CLASS = new ConcurrentHashMap<>();

  private final Class<?> _javaClass;

  protected XmlElementTypeDataImpl(Class<?> javaClass) {
    _javaClass = javaClass;
  }

  public static XmlElementTypeDataImpl forClass(Class<?> javaClass) {
    return BY_CLASS.computeIfAbsent(javaClass, XmlElementTypeDataImpl::new);
  }

  @Override
  public Class<?> getJavaClass() {
    return _javaClass;
  }

  @Override
  public QName getQName() {
    try {
      return (QName) _javaClass.getField("$QNAME").get(null);
    }
    catch (ReflectiveOperationException e) {
      throw new XmlException("No $QNAME on " + _javaClass.getName(), e);
    }
  }

  @Override
  public boolean isAssignableFrom(XmlTypeInstanceTypeData other) {
    XmlTypeInstanceTypeData content = getContentTypeData();
    return other != null && content != null && content.getJavaClass().isAssignableFrom(other.getJavaClass());
  }

  /** The type of the element's content (its generated {@code getDefaultTypeInstanceTypeData()}), or null. */
  public XmlTypeInstanceTypeData getContentTypeData() {
    try {
      return (XmlTypeInstanceTypeData) _javaClass.getMethod("getDefaultTypeInstanceTypeData").invoke(null);
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return _javaClass.getName();
  }

  /** A new, empty element of this type. */
  public XmlElement newInstance() {
    try {
      return (XmlElement) _javaClass.getConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new XmlException("Cannot make an element of " + _javaClass.getName(), e);
    }
  }

  /** The schema of the element's package: the one its generated {@code util.SchemaAccess} gives. */
  public XmlSchemaIndex getSchemaIndex() {
    String pkg = _javaClass.getPackage() == null ? "" : _javaClass.getPackage().getName();
    for (String suffix : new String[]{".anonymous.elements", ".anonymous.types.complex", ".types.complex"}) {
      if (pkg.endsWith(suffix)) {
        pkg = pkg.substring(0, pkg.length() - suffix.length());
        break;
      }
    }
    try {
      Object access = Class.forName(pkg + ".util", true, _javaClass.getClassLoader()).getField("SchemaAccess").get(null);
      return ((XmlSchemaAccessImpl<?>) access).getSchemaIndex();
    }
    catch (ReflectiveOperationException e) {
      throw new XmlException("No schema access for " + _javaClass.getName(), e);
    }
  }

  public Object getPropertyValue(XmlElement element, String propertyName) {
    return element.get$TypeInstance().internal$State().getType().getPropertyValue(element.get$TypeInstance(), propertyName);
  }

  public void setPropertyValue(XmlElement element, String propertyName, Object value) {
    element.get$TypeInstance().internal$State().getType().setPropertyValue(element.get$TypeInstance(), propertyName, value);
  }
}

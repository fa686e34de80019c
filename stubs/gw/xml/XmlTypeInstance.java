// Stand-in for the scripting-language runtime's gw.xml.XmlTypeInstance (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The content of an element as an instance of its schema type: attributes, child elements and simple content.
 * Generated types read and write it through their type data by property name.
 */
public class XmlTypeInstance extends XmlBase {

  private final XmlTypeInstanceState _state;

  protected XmlTypeInstance(int typeId, XmlTypeInstanceTypeDataImpl type) {
    _state = new XmlTypeInstanceState(type);
  }

  protected XmlTypeInstance(int typeId, XmlTypeInstanceState state) {
    _state = state;
  }

  /** The shared content of this instance (runtime use). */
  public final XmlTypeInstanceState internal$State() {
    return _state;
  }

  public XmlTypeInstance get$TypeInstance() {
    return this;
  }

  public Class<? extends XmlTypeInstance> get$Class() {
    return getClass();
  }

  /** The schema type of this instance. */
  public XmlTypeInstanceTypeData get$TypeData() {
    return _state.getType();
  }

  /**
   * This instance seen as the given generated type: the same content, through that type's properties.
   */
  @SuppressWarnings("unchecked")
  public <T> T cast(Class<T> type) {
    if (type.isInstance(this)) {
      return (T) this;
    }
    if (!XmlTypeInstance.class.isAssignableFrom(type)) {
      throw new ClassCastException(getClass().getName() + " cannot be cast to " + type.getName());
    }
    try {
      Constructor<T> ctor = type.getDeclaredConstructor(XmlTypeInstanceState.class);
      ctor.setAccessible(true);
      return ctor.newInstance(_state);
    }
    catch (ReflectiveOperationException e) {
      throw new ClassCastException(getClass().getName() + " cannot be cast to " + type.getName() + ": " + e);
    }
  }

  // attributes

  public String getAttributeValue(QName name) {
    XmlSimpleValue value = _state.getAttributes().get(name);
    return value == null ? null : value.getStringValue();
  }

  public String getAttributeValue(String localName) {
    return getAttributeValue(new QName(localName));
  }

  public void setAttributeValue(QName name, String value) {
    setAttributeSimpleValue(name, value == null ? null : XmlSimpleValue.makeStringInstance(value));
  }

  public void setAttributeValue(String localName, String value) {
    setAttributeValue(new QName(localName), value);
  }

  public XmlSimpleValue getAttributeSimpleValue(QName name) {
    return _state.getAttributes().get(name);
  }

  public void setAttributeSimpleValue(QName name, XmlSimpleValue value) {
    if (value == null) {
      _state.getAttributes().remove(name);
    }
    else {
      _state.getAttributes().put(name, value);
    }
  }

  public List<QName> getAttributeNames() {
    return new ArrayList<>(_state.getAttributes().keySet());
  }

  // children

  /** The child elements; the list is live. */
  public List<XmlElement> getChildren() {
    return _state.getChildren();
  }

  public List<XmlElement> getChildren(QName name) {
    List<XmlElement> result = new ArrayList<>();
    for (XmlElement child : _state.getChildren()) {
      if (child.get$QName().equals(name)) {
        result.add(child);
      }
    }
    return result;
  }

  /** The first child of this name, or null. */
  public XmlElement getChild(QName name) {
    for (XmlElement child : _state.getChildren()) {
      if (child.get$QName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  public void addChild(XmlElement child) {
    _state.getChildren().add(child);
  }

  public boolean removeChild(XmlElement child) {
    return _state.getChildren().remove(child);
  }

  // simple content

  public XmlSimpleValue get$SimpleValue() {
    return _state.getSimpleValue();
  }

  public void set$SimpleValue(XmlSimpleValue value) {
    _state.setSimpleValue(value);
  }

  /** The text of the simple content, or null. */
  public String get$Text() {
    XmlSimpleValue value = _state.getSimpleValue();
    return value == null ? null : value.getStringValue();
  }

  public void set$Text(String text) {
    _state.setSimpleValue(XmlSchemaTypeToJavaTypeMappings.STRING.makeSimpleValue(text));
  }
}

// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.XMLNodeIntrinsicTypeInfoFromXSD (part of its XML library; not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.lang.reflect.ConstructorInfoBuilder;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.java.IJavaType;
import gw.xml.IXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLFieldDeclaration;
import gw.xml.parser2.XMLNodeInstanceTypeInfo;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The members of a type of an element declared in a schema:
 * <ul>
 * <li>a child element {@code E} that occurs once is the property {@code E}: the child node, or, when the child
 * holds a simple value, that value (the child node is then {@code E_elem});</li>
 * <li>a child element {@code E} that may repeat is the property {@code Es}, the list of the child nodes;</li>
 * <li>an element of a simple value has the property {@code Value} (an enumeration's value by its code);</li>
 * <li>the no-argument constructor makes an empty node of the element.</li>
 * </ul>
 * Setting a child property replaces the children of that name (null removes them); children are kept in the order
 * the schema declares them. The loader then adds its own members ({@link XSDResourceTypeLoaderBase#addProperties},
 * {@code addMethods}, {@code addConstructors}).
 */
public class XMLNodeIntrinsicTypeInfoFromXSD<T> extends XMLNodeInstanceTypeInfo {

  private final IXmlNodeTypeFromXsd<T> _ownersType;
  private final T _context;
  private final ElementInfo _elementInfo = new ElementInfo();
  private final List<IPropertyInfo> _properties = new ArrayList<IPropertyInfo>();
  private final List<IMethodInfo> _methods = new ArrayList<IMethodInfo>();
  private final List<IConstructorInfo> _constructors = new ArrayList<IConstructorInfo>();

  /**
   * @param elementName the name of the element the nodes are made with
   * @param namespaceDeclaration the namespace the new node declares as its default one (a global element), or null
   * @param children the element's child elements in schema order (none for an element of a simple value)
   * @param valueType the type of the element's simple value, or null when the element holds child elements
   */
  XMLNodeIntrinsicTypeInfoFromXSD(final IXmlNodeTypeFromXsd<T> ownersType, XSDResourceTypeLoaderBase<T> loader, T context,
                                  final QName elementName, final String namespaceDeclaration, final List<ChildElement> children, IType valueType) {
    super(ownersType);
    _ownersType = ownersType;
    _context = context;
    for (ChildElement child : children) {
      addChildProperties(child, children);
    }
    if (valueType != null) {
      _properties.add(new PropertyInfoBuilder().withName("Value").withType(valueType).withReadable(true).withWritable(true)
        .withAccessor(new ValueAccessor(valueType)).build(this));
    }
    _constructors.add(new ConstructorInfoBuilder().withConstructorHandler(new IConstructorHandler() {
      public Object newInstance(Object... args) {
        XSDBasedXMLNode node = new XSDBasedXMLNode(elementName, ownersType);
        if (namespaceDeclaration != null) {
          node.setAttributeValue("xmlns", namespaceDeclaration);
        }
        return node;
      }
    }).build(this));
    loader.addProperties(this, _properties);
    loader.addMethods(this, _methods);
    loader.addConstructors(this, _constructors);
  }

  private void addChildProperties(final ChildElement child, final List<ChildElement> children) {
    String name = child.getName().getLocalPart();
    final ChildAccessor nodeAccessor = new ChildAccessor(child, children);
    if (child.isRepeated()) {
      _elementInfo._propertyNames.put(child.getName(), name + "s");
      _properties.add(new PropertyInfoBuilder().withName(name + "s").withType(IJavaType.LIST.getParameterizedType(child.getType()))
        .withReadable(true).withWritable(true).withAccessor(nodeAccessor).build(this));
    } else if (child.getValueType() == null) {
      _elementInfo._propertyNames.put(child.getName(), name);
      _properties.add(new PropertyInfoBuilder().withName(name).withType(child.getType()).withReadable(true).withWritable(true)
        .withAccessor(nodeAccessor).build(this));
    } else {
      _elementInfo._propertyNames.put(child.getName(), name);
      final ValueAccessor valueAccessor = new ValueAccessor(child.getValueType());
      _properties.add(new PropertyInfoBuilder().withName(name).withType(child.getValueType()).withReadable(true).withWritable(true)
        .withAccessor(new IPropertyAccessor() {
          public Object getValue(Object ctx) {
            Object node = nodeAccessor.getValue(ctx);
            return node == null ? null : valueAccessor.getValue(node);
          }

          public void setValue(Object ctx, Object value) {
            XSDBasedXMLNode node = null;
            if (value != null) {
              node = new XSDBasedXMLNode(child.getName(), child.getType());
              valueAccessor.setValue(node, value);
            }
            nodeAccessor.setValue(ctx, node);
          }
        }).build(this));
      _properties.add(new PropertyInfoBuilder().withName(name + "_elem").withType(child.getType()).withReadable(true).withWritable(true)
        .withAccessor(nodeAccessor).build(this));
    }
  }

  /** What the loader keeps with the schema the type is declared in. */
  public T getContext() {
    return _context;
  }

  public IXmlNodeTypeFromXsd<T> getOwnersTypeAsXsdType() {
    return _ownersType;
  }

  /** Which property holds a child element of a given name. */
  public ElementInfo getElementInfo() {
    return _elementInfo;
  }

  public List<? extends IPropertyInfo> getProperties() {
    return _properties;
  }

  public IPropertyInfo getProperty(CharSequence propName) {
    for (IPropertyInfo property : _properties) {
      if (property.getName().equals(propName.toString())) {
        return property;
      }
    }
    return null;
  }

  public List<? extends IMethodInfo> getMethods() {
    return _methods;
  }

  public List<? extends IConstructorInfo> getConstructors() {
    return _constructors;
  }

  public List<XMLFieldDeclaration> getFields() {
    return Collections.emptyList();
  }

  public Map<String, XMLAttributeDeclaration> getAttributeMap() {
    return Collections.emptyMap();
  }

  public Map<String, String> getAttributeDefaults() {
    return Collections.emptyMap();
  }

  public List<Class<? extends IXMLNode>> getLegalChildren() {
    return Collections.emptyList();
  }

  /** The properties that hold the child elements, by element name. */
  public static class ElementInfo {

    private final Map<QName, String> _propertyNames = new HashMap<QName, String>();

    /** The property of the child element (namespace and local name; the prefix does not count), or null. */
    public String getPropertyNameByElementName(QName elementName) {
      return _propertyNames.get(elementName);
    }
  }

  /** A child element the schema declares: its name, its type, whether it repeats, and its simple value's type. */
  static class ChildElement {

    private final QName _name;
    private final IXmlNodeTypeFromXsd<?> _type;
    private final boolean _repeated;
    private final IType _valueType;

    ChildElement(QName name, IXmlNodeTypeFromXsd<?> type, boolean repeated, IType valueType) {
      _name = name;
      _type = type;
      _repeated = repeated;
      _valueType = valueType;
    }

    QName getName() {
      return _name;
    }

    IXmlNodeTypeFromXsd<?> getType() {
      return _type;
    }

    boolean isRepeated() {
      return _repeated;
    }

    IType getValueType() {
      return _valueType;
    }
  }

  /** The children of one name: a list when the element repeats, else the single node (or null). */
  private static class ChildAccessor implements IPropertyAccessor {

    private final ChildElement _child;
    private final List<ChildElement> _siblings;

    ChildAccessor(ChildElement child, List<ChildElement> siblings) {
      _child = child;
      _siblings = siblings;
    }

    public Object getValue(Object ctx) {
      List<XSDBasedXMLNode> found = new ArrayList<XSDBasedXMLNode>();
      for (XSDBasedXMLNode node : ((XSDBasedXMLNode) ctx).getChildren()) {
        if (_child.getName().equals(node.getQName())) {
          found.add(node);
        }
      }
      if (_child.isRepeated()) {
        return found;
      }
      return found.isEmpty() ? null : found.get(0);
    }

    public void setValue(Object ctx, Object value) {
      XSDBasedXMLNode parent = (XSDBasedXMLNode) ctx;
      List<XSDBasedXMLNode> children = parent.getChildren();
      int index = children.size();
      int order = _siblings.indexOf(_child);
      for (int i = children.size() - 1; i >= 0; i--) {
        XSDBasedXMLNode node = children.get(i);
        if (_child.getName().equals(node.getQName())) {
          parent.removeChildElement(node);
          index = i;
        } else if (order < indexOf(node.getQName())) {
          index = i;
        }
      }
      List<?> nodes = value == null ? Collections.emptyList() : value instanceof List ? (List<?>) value : Collections.singletonList(value);
      for (Object node : nodes) {
        parent.addChild((XSDBasedXMLNode) node, index++);
      }
    }

    private int indexOf(QName name) {
      for (int i = 0; i < _siblings.size(); i++) {
        if (_siblings.get(i).getName().equals(name)) {
          return i;
        }
      }
      return -1;
    }
  }

  /** An element's simple value, kept as the node's text in the form the schema's built-in types write it. */
  private static class ValueAccessor implements IPropertyAccessor {

    private final IType _type;

    ValueAccessor(IType type) {
      _type = type;
    }

    public Object getValue(Object ctx) {
      String text = ((XSDBasedXMLNode) ctx).getText();
      if (text != null && _type instanceof IEnumType) {
        return ((IEnumType) _type).getEnumValue(text);
      }
      XSDTypeWrapper wrapper = XSDBuiltInTypeFactory.getXSDTypeWrapperForType(_type);
      return text == null || wrapper == null ? text : wrapper.fromStorage(text);
    }

    public void setValue(Object ctx, Object value) {
      String text = null;
      if (value instanceof IEnumValue) {
        text = ((IEnumValue) value).getCode();
      } else if (value instanceof Enum) {
        text = ((Enum) value).name();
      } else if (value != null) {
        XSDTypeWrapper wrapper = XSDBuiltInTypeFactory.getXSDTypeWrapperForType(_type);
        text = String.valueOf(wrapper == null ? value : wrapper.toStorage(value));
      }
      ((XSDBasedXMLNode) ctx).setText(text);
    }
  }
}

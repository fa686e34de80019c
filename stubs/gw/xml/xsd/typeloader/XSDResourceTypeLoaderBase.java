// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.XSDResourceTypeLoaderBase (part of its XML library; not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.lang.reflect.DefaultNonLoadableArrayType;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.lang.reflect.java.IJavaType;
import gw.xml.AbstractXMLNode;
import gw.xml.parser2.XMLNodeInstanceTypeInfo;
import gw.xml.parser2.XMLNodeType;
import gw.xml.xsd.XSDSchemaIndex;
import gw.xml.xsd.schema.XSDXMLNode;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * A type loader of schemas kept as resources of one extension among the script sources: the package
 * {@code a.b.C} is the resource {@code a/b/C<extension>} (the subclass reads it into a schema). Each global
 * element {@code E} of the schema is the type {@code a.b.C.E}, and each element declared inside an element's
 * type is a type named after that one ({@code a.b.C.E_Child}, known once its enclosing type's members are made).
 * A schema's types are its own package's; a type that another schema's target namespace names (through the
 * schema's prefix declarations) is found among the schemas of this loader. Subclasses add members to the types
 * through {@link #addProperties}, {@link #addMethods} and {@link #addConstructors}.
 */
public abstract class XSDResourceTypeLoaderBase<T> extends XSDTypeLoaderBase<T> implements ITypeLoader {

  private static final String GW_TYPE_ATTRIBUTE = "gw:type";

  private final String _extension;
  private final Map<String, IXmlNodeTypeFromXsd<T>> _types = new ConcurrentHashMap<String, IXmlNodeTypeFromXsd<T>>();
  private final Map<String, XSDXMLNode> _schemaNodes = new ConcurrentHashMap<String, XSDXMLNode>();

  protected XSDResourceTypeLoaderBase(String extension, IGosuClassRepository repository) {
    super(repository);
    _extension = extension;
  }

  /** The packages of the resources of the loader's extension. */
  @Override
  protected Collection<String> loadAllSchemaNamespaces() {
    return getRepository().getAllNames(_extension);
  }

  /** The type of a global element of one of the loader's schemas, or a type made before; else null. */
  public IType getType(String fullyQualifiedName) {
    IXmlNodeTypeFromXsd<T> type = _types.get(fullyQualifiedName);
    int idx = fullyQualifiedName.lastIndexOf('.');
    if (type != null || idx < 0) {
      return type;
    }
    String namespace = fullyQualifiedName.substring(0, idx);
    XSDSchemaIndex<T> schema = findSchemaForNamespace(namespace);
    XSDXMLNode schemaNode = schema == null ? null : getSchemaNode(namespace);
    XSDXMLNode element = schemaNode == null ? null : findGlobal(schemaNode, "element", fullyQualifiedName.substring(idx + 1));
    if (element == null) {
      return null;
    }
    _types.putIfAbsent(fullyQualifiedName, new XmlNodeTypeFromXsd(schema, schemaNode, element, fullyQualifiedName));
    return _types.get(fullyQualifiedName);
  }

  /** Adds properties to a type's members; none by default. */
  public void addProperties(XMLNodeIntrinsicTypeInfoFromXSD<T> typeInfo, List<IPropertyInfo> properties) {
  }

  /** Adds methods to a type's members; none by default. */
  public void addMethods(XMLNodeIntrinsicTypeInfoFromXSD<T> typeInfo, List<IMethodInfo> methods) {
  }

  /** Adds constructors to a type's members (the no-argument one is there already); none by default. */
  public void addConstructors(XMLNodeIntrinsicTypeInfoFromXSD<T> typeInfo, List<IConstructorInfo> constructors) {
  }

  /** The root node of a package's schema, read once. */
  private XSDXMLNode getSchemaNode(String namespace) {
    XSDXMLNode node = _schemaNodes.get(namespace);
    if (node == null) {
      node = findSchemaForNamespace(namespace).getXSDSource().getXSDSchema();
      _schemaNodes.put(namespace, node);
    }
    return node;
  }

  /** The root node of the loader's schema of that target namespace, or null. */
  private XSDXMLNode findSchemaNodeByTargetNamespace(String targetNamespace) {
    for (String namespace : getAllSchemaNamespaces()) {
      if (findSchemaForNamespace(namespace) != null && targetNamespace.equals(getSchemaNode(namespace).getAttributeValue("targetNamespace"))) {
        return getSchemaNode(namespace);
      }
    }
    return null;
  }

  private static XSDXMLNode findGlobal(XSDXMLNode schemaNode, String kind, String name) {
    for (AbstractXMLNode child : schemaNode.getChildren()) {
      if (kind.equals(child.getQName().getLocalPart()) && name.equals(child.getAttributeValue("name"))) {
        return (XSDXMLNode) child;
      }
    }
    return null;
  }

  private static XSDXMLNode findChild(XSDXMLNode node, String kind) {
    for (AbstractXMLNode child : node.getChildren()) {
      if (kind.equals(child.getQName().getLocalPart())) {
        return (XSDXMLNode) child;
      }
    }
    return null;
  }

  /** The element declarations of a complex type, through its sequences, choices and groups of all. */
  private static void collectElements(XSDXMLNode node, List<XSDXMLNode> elements) {
    for (AbstractXMLNode child : node.getChildren()) {
      String kind = child.getQName().getLocalPart();
      if ("element".equals(kind)) {
        elements.add((XSDXMLNode) child);
      } else if ("sequence".equals(kind) || "choice".equals(kind) || "all".equals(kind)) {
        collectElements((XSDXMLNode) child, elements);
      }
    }
  }

  /**
   * The type of an element's nodes: made from its declaration in a schema (the one whose root is
   * {@code declaringSchemaNode}), named in the package of {@code schema} (the schema of its global element).
   */
  private class XmlNodeTypeFromXsd extends XMLNodeType implements IXmlNodeTypeFromXsd<T> {

    private final XSDSchemaIndex<T> _schema;
    private final XSDXMLNode _declaringSchemaNode;
    private final XSDXMLNode _element;
    private final String _name;

    XmlNodeTypeFromXsd(XSDSchemaIndex<T> schema, XSDXMLNode declaringSchemaNode, XSDXMLNode element, String name) {
      _schema = schema;
      _declaringSchemaNode = declaringSchemaNode;
      _element = element;
      _name = name;
    }

    public String getName() {
      return _name;
    }

    public String getDisplayName() {
      return _name;
    }

    public String getRelativeName() {
      return _name.substring(getNamespace().length() + 1);
    }

    public String getNamespace() {
      return _schema.getNamespace();
    }

    public IType getSupertype() {
      return null;
    }

    @Override
    public ITypeLoader getTypeLoader() {
      return XSDResourceTypeLoaderBase.this;
    }

    public IType getArrayType() {
      return new DefaultNonLoadableArrayType(this, TypeSystem.getJavaClassInfo(XSDBasedXMLNode.class), getTypeLoader());
    }

    public Object makeArrayInstance(int iLength) {
      return Array.newInstance(XSDBasedXMLNode.class, iLength);
    }

    @Override
    @SuppressWarnings("unchecked")
    public XMLNodeIntrinsicTypeInfoFromXSD<T> getTypeInfo() {
      return (XMLNodeIntrinsicTypeInfoFromXSD<T>) super.getTypeInfo();
    }

    @Override
    protected XMLNodeInstanceTypeInfo createTypeInfo() {
      String targetNamespace = _declaringSchemaNode.getAttributeValue("targetNamespace");
      QName elementName = new QName(targetNamespace == null ? XMLConstants.NULL_NS_URI : targetNamespace, _element.getAttributeValue("name"));
      List<XMLNodeIntrinsicTypeInfoFromXSD.ChildElement> children = new ArrayList<XMLNodeIntrinsicTypeInfoFromXSD.ChildElement>();
      XSDXMLNode[] complexType = findComplexType(_declaringSchemaNode, _element);
      IType valueType = null;
      if (complexType == null) {
        valueType = getValueType(_element, _name);
      } else {
        String childNamespace = complexType[0].getAttributeValue("targetNamespace");
        List<XSDXMLNode> elements = new ArrayList<XSDXMLNode>();
        collectElements(complexType[1], elements);
        for (XSDXMLNode element : elements) {
          String childName = element.getAttributeValue("name");
          String maxOccurs = element.getAttributeValue("maxOccurs");
          String typeName = _name + '_' + childName;
          _types.putIfAbsent(typeName, new XmlNodeTypeFromXsd(_schema, complexType[0], element, typeName));
          children.add(new XMLNodeIntrinsicTypeInfoFromXSD.ChildElement(
            new QName(childNamespace == null ? XMLConstants.NULL_NS_URI : childNamespace, childName),
            _types.get(typeName),
            maxOccurs != null && ("unbounded".equals(maxOccurs) || Integer.parseInt(maxOccurs) > 1),
            findComplexType(complexType[0], element) == null ? getValueType(element, typeName) : null));
        }
      }
      String namespaceDeclaration = _element.getParent() == _declaringSchemaNode ? targetNamespace : null;
      return new XMLNodeIntrinsicTypeInfoFromXSD<T>(this, XSDResourceTypeLoaderBase.this, _schema.getContext(), elementName, namespaceDeclaration, children, valueType);
    }

    /**
     * The complex type of an element declaration (nested, or named by its {@code type} in its schema or in the
     * schema of the prefix's namespace), as {schema root, complexType}; null when the element holds a simple value.
     */
    private XSDXMLNode[] findComplexType(XSDXMLNode schemaNode, XSDXMLNode element) {
      XSDXMLNode nested = findChild(element, "complexType");
      if (nested != null) {
        return new XSDXMLNode[]{schemaNode, nested};
      }
      String type = element.getAttributeValue("type");
      if (type == null) {
        return null;
      }
      int idx = type.indexOf(':');
      String uri = schemaNode.getAttributeValue(idx < 0 ? "xmlns" : "xmlns:" + type.substring(0, idx));
      if (uri == null || XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(uri)) {
        return null;
      }
      XSDXMLNode typeSchemaNode = uri.equals(schemaNode.getAttributeValue("targetNamespace")) ? schemaNode : findSchemaNodeByTargetNamespace(uri);
      XSDXMLNode named = typeSchemaNode == null ? null : findGlobal(typeSchemaNode, "complexType", type.substring(idx + 1));
      return named == null ? null : new XSDXMLNode[]{typeSchemaNode, named};
    }

    /**
     * The type of an element's simple value: the type its {@code gw:type} names; for a nested restriction that lists
     * values, an enumeration of them; else text (any value when the element names no type).
     */
    private IType getValueType(XSDXMLNode element, String elementTypeName) {
      String gwType = element.getAttributeValue(GW_TYPE_ATTRIBUTE);
      if (gwType != null) {
        return TypeSystem.getByFullName(gwType);
      }
      XSDXMLNode simpleType = findChild(element, "simpleType");
      XSDXMLNode restriction = simpleType == null ? null : findChild(simpleType, "restriction");
      if (restriction != null && findChild(restriction, "enumeration") != null) {
        return new XsdEnumerationType(elementTypeName + "_enum", restriction);
      }
      String type = element.getAttributeValue("type");
      if (type == null ? findChild(element, "simpleType") == null : type.endsWith(":anyType")) {
        return IJavaType.OBJECT;
      }
      return IJavaType.STRING;
    }
  }

  /** The values an element's nested restriction lists ({@code xsd:enumeration}), one per code. */
  private class XsdEnumerationType extends TypeBase implements IEnumType {

    private final String _name;
    private final List<IEnumValue> _values = new ArrayList<IEnumValue>();

    XsdEnumerationType(String name, XSDXMLNode restriction) {
      _name = name;
      for (AbstractXMLNode child : restriction.getChildren()) {
        if ("enumeration".equals(child.getQName().getLocalPart())) {
          _values.add(new XsdEnumerationValue(child.getAttributeValue("value")));
        }
      }
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public ITypeLoader getTypeLoader() {
      return XSDResourceTypeLoaderBase.this;
    }

    @Override
    public boolean isEnum() {
      return true;
    }

    public List<IEnumValue> getEnumValues() {
      return _values;
    }

    /** The value of that code, or null. */
    public IEnumValue getEnumValue(String strName) {
      for (IEnumValue value : _values) {
        if (value.getCode().equals(strName)) {
          return value;
        }
      }
      return null;
    }
  }

  private static class XsdEnumerationValue implements IEnumValue {

    private final String _code;

    XsdEnumerationValue(String code) {
      _code = code;
    }

    public Object getValue() {
      return this;
    }

    public String getCode() {
      return _code;
    }

    @Override
    public String toString() {
      return _code;
    }
  }
}

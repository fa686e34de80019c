// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.XSDBuiltInTypeFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.TypeRef;
import gw.xml.util.Pair;
import gw.xml.xsd.info.XSDNodeTypeInfo;
import gw.xml.xsd.info.XSDNodeValueInfo;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The XML Schema built-in type that holds values of a type, by the type's name, and how its values are stored.
 */
public class XSDBuiltInTypeFactory {

  private static volatile List<CustomTypeMapping> _customMappings = Collections.emptyList();

  private XSDBuiltInTypeFactory() {
  }

  /** Replaces the custom mappings; they are consulted before the built-in mappings. */
  public static void setCustomMappings(List<CustomTypeMapping> mappings) {
    _customMappings = Collections.unmodifiableList(new ArrayList<>(mappings));
  }

  /** The built-in schema type for values of the named type, with its storage form; null when there is none. */
  public static XSDNodeTypeInfo getWrapperTypeByXSDIntrinsicTypeName(String typeName) {
    Pair<QName, XmlSimpleValueFactory> pair = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.getByName(typeName));
    if (pair == null) {
      return null;
    }
    return new XSDNodeTypeInfo(pair.getFirst(), new XSDNodeValueInfo(new FactoryWrapper(typeName, pair.getSecond())));
  }

  /** How values of the type are stored in a built-in schema type, or null when no built-in type holds them. */
  public static XSDTypeWrapper getXSDTypeWrapperForType(IType type) {
    for (CustomTypeMapping mapping : _customMappings) {
      if (mapping.isJavaToSchema() && type.equals(mapping.getTypeWrapper().getType())) {
        return mapping.getTypeWrapper();
      }
    }
    XSDNodeTypeInfo info = getWrapperTypeByXSDIntrinsicTypeName(type.getName());
    return info == null ? null : info.getValueInfo().getTypeWrapper();
  }

  /** The local name of the built-in schema type for values of the named type, or null when there is none. */
  public static String getXSDTypeForIType(String typeName) {
    Pair<QName, XmlSimpleValueFactory> pair = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.getByName(typeName));
    return pair == null ? null : pair.getFirst().getLocalPart();
  }

  private static final class FactoryWrapper extends XSDTypeWrapper {
    private final String _typeName;
    private final XmlSimpleValueFactory _factory;

    FactoryWrapper(String typeName, XmlSimpleValueFactory factory) {
      _typeName = typeName;
      _factory = factory;
    }

    @Override
    public Object toStorage(Object value) {
      return value == null ? null : _factory.makeSimpleValue(value).getStringValue();
    }

    @Override
    public Object fromStorage(Object value) {
      return value == null ? null : _factory.deserialize(value.toString()).getValue();
    }

    @Override
    public IType getType() {
      return TypeSystem.getByFullNameIfValid(_typeName);
    }
  }
}

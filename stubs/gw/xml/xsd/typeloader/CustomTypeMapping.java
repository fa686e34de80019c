// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.CustomTypeMapping (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.xml.xsd.typewrapper.XSDTypeWrapper;

import javax.xml.namespace.QName;

/**
 * Maps a type of the type system onto an XML Schema built-in type: values are held in the built-in type named by
 * xsdType and converted by the type wrapper. A schema type name, when given, names the type in generated schemas.
 */
public class CustomTypeMapping {
  private final String _xsdType;
  private final boolean _list;
  private final String _defaultValue;
  private final XSDTypeWrapper _typeWrapper;
  private final QName _schemaTypeName;
  private final boolean _javaToSchema;

  public CustomTypeMapping(String xsdType, boolean list, String defaultValue, XSDTypeWrapper typeWrapper, boolean javaToSchema) {
    this(xsdType, list, defaultValue, typeWrapper, null, javaToSchema);
  }

  public CustomTypeMapping(String xsdType, boolean list, String defaultValue, XSDTypeWrapper typeWrapper, QName schemaTypeName, boolean javaToSchema) {
    _xsdType = xsdType;
    _list = list;
    _defaultValue = defaultValue;
    _typeWrapper = typeWrapper;
    _schemaTypeName = schemaTypeName;
    _javaToSchema = javaToSchema;
  }

  public String getXsdType() {
    return _xsdType;
  }

  public boolean isList() {
    return _list;
  }

  public String getDefaultValue() {
    return _defaultValue;
  }

  public XSDTypeWrapper getTypeWrapper() {
    return _typeWrapper;
  }

  public QName getSchemaTypeName() {
    return _schemaTypeName;
  }

  public boolean isJavaToSchema() {
    return _javaToSchema;
  }
}

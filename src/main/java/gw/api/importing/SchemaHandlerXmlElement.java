/*
 * Builds an XML Schema as an in-memory object tree rather than as text. Each startType adds a
 * top-level element and a same-named complexType whose complexContent extension becomes the
 * current target. Every createAttribute overload funnels into the ten-argument form, which appends
 * to that extension, as does createEncryptedAttribute. So startType must come before any attribute
 * call for that type. endType and finish do nothing, and nothing in this class adds to the error
 * list. The finished tree is read back through getSchema.
 */
package gw.api.importing;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.xml.XmlNamespace;
import gw.xsd.w3c.xmlschema.ComplexContent;
import gw.xsd.w3c.xmlschema.ComplexType;
import gw.xsd.w3c.xmlschema.Element;
import gw.xsd.w3c.xmlschema.Import;
import gw.xsd.w3c.xmlschema.Schema;
import gw.xsd.w3c.xmlschema.Sequence;
import gw.xsd.w3c.xmlschema.anonymous.elements.ComplexContent_Extension;
import gw.xsd.w3c.xmlschema.anonymous.elements.ExtensionType_Attribute;
import gw.xsd.w3c.xmlschema.enums.Attribute_Use;
import gw.xsd.w3c.xmlschema.enums.FormChoice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

class SchemaHandlerXmlElement implements ImportingUtil.SchemaHandler {

  /**
   * Returned by getErrors, but no method here ever adds to it.
   */
  private final List<String> _errors = new ArrayList<>();
  private final Schema _schema;
  private final String _namespace;
  /**
   * Extension of the type most recently started. It is replaced on each startType and is null
   * before the first one, so an attribute call made earlier fails with a NullPointerException.
   */
  private ComplexContent_Extension _extension;

  public SchemaHandlerXmlElement( String prefix, String namespace )
  {
    _namespace = namespace;
    // The target namespace is taken from this XmlNamespace, so the same prefix and URI are also
    // declared on the schema.
    XmlNamespace ns = new XmlNamespace( namespace, prefix );
    String uri = ns.getNamespaceURI();
    _schema = new Schema();
    _schema.setTargetNamespace( uri );
    _schema.declareNamespace( ns );
    // The importing and xsd namespaces are both declared and imported, because type bases and
    // extra attributes refer to them by QName.
    _schema.declareNamespace( new XmlNamespace( "http://elnovio.com/importing", "i" ) );
    _schema.getImport().add( createSchemaImportElement( "http://elnovio.com/importing" ) );
    _schema.declareNamespace( new XmlNamespace( "http://elnovio.com/xsd", "gw" ) );
    _schema.getImport().add( createSchemaImportElement( "http://elnovio.com/xsd" ) );
    // Qualified form means local elements in instance documents must carry the target namespace.
    _schema.setElementFormDefault( FormChoice.Qualified );
  }

  private Import createSchemaImportElement( String uri )
  {
    Import importElement = new Import();
    importElement.setNamespace( uri );
    return importElement;
  }

  public Schema getSchema() {
    return _schema;
  }

  @Override
  public List<String> getErrors()
  {
    return _errors;
  }

  @Override
  public void startType( IEntityType type )
  {
    // The element's type QName uses the same relative name as the complexType added below, so each
    // element refers to its own type in the target namespace.
    Element element = new Element();
    element.setName( type.getRelativeName() );
    element.setType( new QName( _namespace, type.getRelativeName() ) );
    if (type.getTypeInfo_Entity().isDeprecated()) {
      element.setAttributeValue(ImportingUtil.GW_DEPRECATED_ATTRIB, type.getTypeInfo_Entity().getDeprecatedReason());
    }
    _schema.getElement().add(element);

    ComplexType complexType = new ComplexType();
    complexType.setName(type.getRelativeName());
    // Records the entity's domain type in lower case, read by whatever later consumes the schema.
    complexType.setAttributeValue( ImportingUtil.DOMAIN_TYPE_ATTRIB, ImportingUtil.getEntityDomainType(type).toString().toLowerCase());
    _schema.getComplexType().add(complexType);

    ComplexContent cc = new ComplexContent();
    _extension = new ComplexContent_Extension();
    cc.setExtension(_extension);

    Sequence sequence = new Sequence();
    _extension.setSequence(sequence);

    complexType.setComplexContent(cc);
    // A type that has no supertype, or that reports itself as its own supertype, extends the
    // shared entity base type. Otherwise it extends its supertype's complexType, so a type with
    // supertype Y gets base ns:Y and inherits Y's attributes.
    if (type.getSupertype_Entity() != null && ! type.getSupertype_Entity().equals(type)) {
      _extension.setBase(new QName(_namespace, type.getSupertype_Entity().getRelativeName()));
    } else {
      _extension.setBase(ImportingUtil.ENTITY_TYPE_QNAME);
    }

  }

  @Override
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue, QName xmlType, IType gosuType, String comment )
  {
    createAttribute(pi, nullable, defaultValue, xmlType, gosuType, comment, null, null, null, null);
  }

  @Override
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue, QName xmlType, IType gosuType, QName attrib, String value )
  {
    createAttribute(pi, nullable, defaultValue, xmlType, gosuType, null, attrib, value, null, null);
  }

  @Override
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue, QName xmlType, IType gosuType )
  {
    createAttribute(pi, nullable, defaultValue, xmlType, gosuType, null, null, null, null, null);
  }

  @Override
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue, QName xmlType, IType gosuType, String comment, QName attrib, String attribValue )
  {
    createAttribute(pi, nullable, defaultValue, xmlType, gosuType, comment, attrib, attribValue, null, null);
  }

  @Override
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue, QName xmlType, IType gosuType, String comment, QName attrib, String attribValue, QName attrib2, String attrib2Value )
  {
    ExtensionType_Attribute _attrib = new ExtensionType_Attribute();
    // The attribute is added to the extension before it is filled in. The list holds the same
    // object, so the settings below still apply to it.
    _extension.getAttribute().add(_attrib);
    if (comment != null) {
      _attrib.set$Comment( comment );
    }
    _attrib.setName(pi.getName());
    _attrib.setType(xmlType);
    if (pi.isDeprecated()) {
      _attrib.setAttributeValue(ImportingUtil.GW_DEPRECATED_ATTRIB, pi.getDeprecatedReason());
    }
    // A non-nullable property becomes use="required". Nullable ones keep the XSD default of
    // optional.
    if (!nullable) {
      _attrib.setUse(Attribute_Use.Required);
    }
    if (gosuType != null) {
      _attrib.setAttributeValue(ImportingUtil.GW_TYPE_ATTRIB, gosuType.getName());
    }
    // Up to two caller-chosen extra attributes can be attached. Each is only written when its
    // QName is non-null.
    if (attrib != null) {
      _attrib.setAttributeValue(attrib, attribValue);
    }
    if (attrib2 != null) {
      _attrib.setAttributeValue(attrib2, attrib2Value);
    }
  }

  @Override
  public void createEncryptedAttribute( IPropertyInfo encryptedField )
  {
    // Encrypted fields are written as plain strings under the field's own name, with no required
    // or deprecated marks.
    ExtensionType_Attribute _attrib = new ExtensionType_Attribute();
    _extension.getAttribute().add(_attrib);
    _attrib.setName(encryptedField.getName());
    _attrib.setType(gw.xsd.w3c.xmlschema.types.simple.String.$QNAME);
  }

  @Override
  public void endType()
  {

  }

  @Override
  public void finish()
  {

  }
}

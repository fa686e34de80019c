/*
 * Writes an XML Schema as pretty-printed, tab-indented text straight into an in-memory byte
 * buffer. The constructor opens the schema root, declares four namespace prefixes and writes two
 * imports. Each startType writes a top-level element, then opens complexType, complexContent and
 * extension and leaves them open. Attribute calls write xs:attribute children into that open
 * extension, and endType closes the three. finish closes the root and fails if any IOException was
 * collected along the way. Calls must therefore follow constructor, repeated
 * startType/attributes/endType, finish, and only then getInputStream.
 */
package gw.api.importing;

import entity.Editable;
import entity.Retireable;

import gw.entity.IEntityType;
import gw.internal.xml.XmlWriter;
import gw.internal.xml.XmlWriterFactory;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

class SchemaHandlerXmlWriter implements ImportingUtil.SchemaHandler {

  private final List<String> _errors = new ArrayList<>();
  private final String _prefix;
  private final XmlWriter writer;
  private final ByteArrayOutputStream _baos;
  /**
   * Set only once finish has completed with no collected errors. It gates getInputStream.
   */
  private boolean _finished = false;
  /**
   * Maps namespace URI to prefix for createName. Only the four URIs registered in the constructor
   * yield a real prefix.
   */
  private final Map<String, String> _namespaces = new HashMap<>();

  public SchemaHandlerXmlWriter( String prefix, String namespace )
  {
    try {
      _prefix = prefix;
      _baos = new ByteArrayOutputStream();
      XmlWriterFactory writerFactory = new XmlWriterFactory();
      writer = writerFactory.newXmlWriter(_baos);
      writer.getWriterOptions()
        .withIndent("\t")
        .setPretty(true);
      _namespaces.put("http://www.w3.org/2001/XMLSchema", "xs");
      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "schema"));
      // Namespace declarations are written as ordinary attributes because the writer is given
      // prefixed names as plain strings.
      writer.addAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
      _namespaces.put(namespace, prefix);
      writer.addAttribute("xmlns:"+prefix, namespace);
      _namespaces.put("http://elnovio.com/xsd", "gw");
      writer.addAttribute("xmlns:gw", "http://elnovio.com/xsd");
      _namespaces.put("http://elnovio.com/importing", "i");
      writer.addAttribute("xmlns:"+"i", "http://elnovio.com/importing");
      writer.addAttribute("elementFormDefault", "qualified");
      writer.addAttribute("targetNamespace", namespace);
      // Each import is closed at once, so both become empty children of the still-open schema
      // root.
      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "import"));
      writer.addAttribute("namespace", "http://elnovio.com/importing");
      writer.endElement();
      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "import"));
      writer.addAttribute("namespace", "http://elnovio.com/xsd");
      writer.endElement();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public InputStream getInputStream() {
    if (! _finished) {
      throw new IllegalStateException("Not yet finished");
    }
    // toByteArray returns a copy, so every call gets a fresh stream over the whole schema and the
    // method can be called more than once.
    return new ByteArrayInputStream( _baos.toByteArray() );
  }

  @Override
  public List<String> getErrors()
  {
    return _errors;
  }

  @Override
  public void startType( IEntityType type )
  {
    try {
      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "element"));
      writer.addAttribute("name", type.getRelativeName());
      // The type reference uses the target prefix with the same relative name, pointing the
      // element at the complexType written next.
      writer.addAttribute("type", _prefix + ":" + type.getRelativeName());
      if (type.getTypeInfo_Entity().isDeprecated()) {
        writer.addAttribute(createName("http://elnovio.com/xsd", "deprecated"), type.getTypeInfo_Entity().getDeprecatedReason());
      }
      writer.endElement();

      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "complexType"));
      writer.addAttribute("name", type.getRelativeName());
      // The attribute name is assembled from the QName constant's own prefix and local part, not
      // looked up in _namespaces.
      writer.addAttribute(ImportingUtil.DOMAIN_TYPE_ATTRIB.getPrefix() + ":" + ImportingUtil.DOMAIN_TYPE_ATTRIB.getLocalPart(), ImportingUtil.getEntityDomainType(type).toString().toLowerCase());

      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "complexContent"));

      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "extension"));

      // When the supertype is missing or is the type itself, the base becomes i:entity. Otherwise
      // it is prefix:SupertypeName, for example ns:Y.
      if (type.getSupertype_Entity() != null && ! type.getSupertype_Entity().equals(type)) {
        writer.addAttribute("base", _prefix + ":" + type.getSupertype_Entity().getRelativeName());
      } else {
        writer.addAttribute("base", "i"+":"+"entity");
      }
      // The sequence is opened and closed immediately, leaving it empty. Attributes written later
      // therefore follow it inside the extension, which is the order XSD requires.
      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "sequence"));
      writer.endElement();
    } catch (IOException e) {
      // Failures here are recorded instead of thrown, so the remaining types are still attempted
      // and finish reports every problem at once.
      _errors.add("On "+type.getRelativeName()+": "+e.getMessage());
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

  /**
   * Properties with these names are never marked required, even when reported non-nullable: the
   * public id, retired, and the create/update time and user fields. The set is unmodifiable after
   * static initialization.
   */
  private static final Set<String> OVERRIDE_AS_NULLABLE_PROPERTIES;
  static {
    Set<String> nullableProperties = new HashSet<>();
    nullableProperties.add("public-id");
    nullableProperties.add(Retireable.RETIRED_DYNPROP.getName());
    nullableProperties.add(Editable.CREATETIME_DYNPROP.getName());
    nullableProperties.add(Editable.CREATEUSER_DYNPROP.getName());
    nullableProperties.add(Editable.UPDATETIME_DYNPROP.getName());
    nullableProperties.add(Editable.UPDATEUSER_DYNPROP.getName());
    OVERRIDE_AS_NULLABLE_PROPERTIES = Collections.unmodifiableSet(nullableProperties);
  }

  @Override
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue, QName xmlType, IType gosuType, String comment, QName attrib, String attribValue, QName attrib2, String attrib2Value )
  {

    try {
      if (comment != null) {
        // The comment is written as an XML comment just before the attribute element, as its
        // preceding sibling.
        writer.writeComment(comment);
      }
      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "attribute"));
      writer.addAttribute("name", pi.getName());
      String prefix;
      // Schema and xsd namespaces map to the fixed prefixes declared in the constructor. Any other
      // namespace uses the QName's own prefix. For example, a string type in the schema namespace
      // becomes type="xs:string".
      if (xmlType.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")) {
        prefix = "xs";
      } else if  (xmlType.getNamespaceURI().equals("http://elnovio.com/xsd")) {
        prefix = "gw";
      }  else {
        prefix = xmlType.getPrefix();
      }
      writer.addAttribute("type", prefix+":"+xmlType.getLocalPart());
      if (pi.isDeprecated()) {
        writer.addAttribute(createAttributeName("http://elnovio.com/xsd", "deprecated"), pi.getDeprecatedReason());
      }
      // Both conditions must hold: a non-nullable property whose name is not in the override set
      // gets marked required.
      if (!nullable && !OVERRIDE_AS_NULLABLE_PROPERTIES.contains(pi.getName())) {
        writer.addAttribute(createAttributeName(ImportingUtil.USE_ATTRIB.getNamespaceURI(),ImportingUtil.USE_ATTRIB.getLocalPart()), "required");
      }
      if (defaultValue != null) {
        // createAttributeName writes a name in the schema namespace without a prefix, as a plain
        // XSD attribute. Names in other namespaces get their registered prefix.
        writer.addAttribute(createAttributeName(ImportingUtil.DEFAULT_VALUE_ATTRIB.getNamespaceURI(), ImportingUtil.DEFAULT_VALUE_ATTRIB.getLocalPart()), defaultValue);
      }
      if (gosuType != null) {
        writer.addAttribute(createAttributeName("http://elnovio.com/xsd", "type"), gosuType.getName());
      }
      if (attrib != null) {
        writer.addAttribute(createAttributeName(attrib.getNamespaceURI(), attrib.getLocalPart()), attribValue);
      }
      if (attrib2 != null) {
        writer.addAttribute(createAttributeName(attrib2.getNamespaceURI(), attrib2.getLocalPart()), attrib2Value);
      }
      writer.endElement();
    } catch (IOException e) {
      // The message names the owning type and property, for example Account.Name, so the combined
      // error list thrown by finish shows where each failure happened.
      _errors.add("On "+pi.getOwnersType().getRelativeName() + "."+ pi.getName()+": "+e.getMessage());
    }

  }

  @Override
  public void createEncryptedAttribute( IPropertyInfo encryptedField )
  {
    try {
      writer.startElement(createName("http://www.w3.org/2001/XMLSchema", "attribute"));
      // The written name gets an _Encrypted suffix and is always typed xs:string.
      writer.addAttribute("name", encryptedField.getName() + "_Encrypted");
      writer.addAttribute("type", "xs:string");
      writer.endElement();
    } catch (IOException e) {
      _errors.add("On "+encryptedField.getOwnersType().getRelativeName() + "."+ encryptedField.getName()+"_Encrypted: "+e.getMessage());
    }
  }

  @Override
  public void endType()
  {
    try {
      // These three closes must match the three elements startType leaves open. Unlike startType,
      // an IOException here is rethrown at once.
      writer.endElement(); // extension
      writer.endElement(); // complexContent
      writer.endElement(); // complexType
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void finish()
  {
    try {
      // Closes the root element opened in the constructor, then flushes and closes the writer into
      // the byte buffer.
      writer.endElement(); // schema
      writer.finish();
      writer.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    if (!_errors.isEmpty()) {
      // All collected messages are thrown together. _finished then stays false, so getInputStream
      // keeps refusing.
      throw new RuntimeException(_errors.toString());
    }
    _finished = true;
  }

  private String createName(String uri, String localPart) {
    String prefix = _namespaces.get(uri);
    return prefix + ":" + localPart;
  }

  /**
   * Names in the schema namespace are returned bare, for example use or default. All others go
   * through createName and get a prefix.
   */
  private String createAttributeName(String uri, String localPart) {
    if ("http://www.w3.org/2001/XMLSchema".equals(uri)) {
      return localPart;
    } else {
      return createName(uri, localPart);
    }
  }

}

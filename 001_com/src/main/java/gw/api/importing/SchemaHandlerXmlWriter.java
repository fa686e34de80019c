/*
 * Builds an XML Schema document in memory that describes entity types for importing. The
 * constructor opens the xs:schema root, declares its namespaces and writes two xs:import elements.
 * For each type, startType writes a top-level element and opens a complexType that extends a base
 * type. Any number of createAttribute calls then add xs:attribute entries, and endType closes the
 * three elements that startType left open. finish closes the root and checks the collected errors,
 * and only after that does getInputStream return the bytes, so calls must follow the order
 * constructor, startType/createAttribute/endType per type, finish, getInputStream.
 */
package gw.api.importing;

import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.EditableRetireable;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.xml.XMLWriter;
import gw.xml.XMLWriterFactory;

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

class SchemaHandlerXmlWriter
    implements ImportingUtil.SchemaHandler
{
  /**
   * IOException messages from startType and createAttribute collect here instead of stopping the
   * build; finish throws them all together.
   */
  private final List<String> _errors = new ArrayList<String>();
  private final String _prefix;
  private final XMLWriter writer;
  /**
   * Holds the whole schema; getInputStream reads a copy of these bytes.
   */
  private final ByteArrayOutputStream _baos;
  /**
   * Set only at the end of finish, after the root is closed and no errors were recorded, so
   * getInputStream refuses a partial or failed schema.
   */
  private boolean _finished;
  /**
   * Namespace URI to prefix, used by createName; each entry is put in step with the matching xmlns
   * declaration so the generated names use declared prefixes.
   */
  private final Map<String,String> _namespaces = new HashMap<String, String>();

  public SchemaHandlerXmlWriter( String prefix, String namespace )
  {
    try
    {
      _finished = false;
      _prefix = prefix;
      _baos = new ByteArrayOutputStream();
      XMLWriterFactory writerFactory = new XMLWriterFactory();
      writer = writerFactory.newXMLWriter( _baos );

      // The prefix must be registered before createName is called for the root element, because
      // createName looks it up here.
      _namespaces.put( "http://www.w3.org/2001/XMLSchema", "xs" );
      writer.startElement( createName( "http://www.w3.org/2001/XMLSchema", "schema" ) );
      writer.addAttribute( "xmlns:xs", "http://www.w3.org/2001/XMLSchema" );

      // The target namespace is declared under the caller's prefix, which startType also uses to
      // refer to the complex types it defines.
      _namespaces.put( namespace, prefix );
      writer.addAttribute( "xmlns:" + prefix, namespace );

      _namespaces.put( "http://elnovio.com/xsd", "gw" );
      writer.addAttribute( "xmlns:gw", "http://elnovio.com/xsd" );

      _namespaces.put( "http://elnovio.com/importing", "i" );
      writer.addAttribute( "xmlns:i", "http://elnovio.com/importing" );


      // Requires elements declared locally by this schema to be namespace-qualified in instance
      // documents.
      writer.addAttribute( "elementFormDefault", "qualified" );
      writer.addAttribute( "targetNamespace", namespace );

      // Imports the importing and gw namespaces so that base types such as i:entity and gw:
      // attribute types can be referenced.
      writer.startElement( createName( "http://www.w3.org/2001/XMLSchema", "import" ) );
      writer.addAttribute( "namespace", "http://elnovio.com/importing" );
      writer.endElement();

      writer.startElement( createName( "http://www.w3.org/2001/XMLSchema", "import" ) );
      writer.addAttribute( "namespace", "http://elnovio.com/xsd" );
      writer.endElement();

    }
    catch( IOException e )
    {
      // A constructor failure is rethrown unchecked because there is no usable partial schema to
      // keep.
      throw new RuntimeException( e );
    }
  }

  /**
   * Each call wraps a new copy of the buffer, so the schema can be read more than once.
   */
  public InputStream getInputStream()
  {
    if( !_finished )
    {
      throw new IllegalStateException( "Not yet finished" );
    }

    return new ByteArrayInputStream( _baos.toByteArray() );
  }

  public List<String> getErrors()
  {
    return _errors;
  }

  /**
   * For type name Address and prefix d, this writes element name=Address type=d:Address, then
   * opens complexType Address > complexContent > extension, leaving all three open for the
   * attributes and endType.
   */
  public void startType( IEntityType type )
  {
    try
    {
      writer.startElement( createName( "http://www.w3.org/2001/XMLSchema", "element" ) );
      writer.addAttribute( "name", type.getRelativeName() );
      writer.addAttribute( "type", _prefix + ":" + type.getRelativeName() );
      // The deprecation reason goes into a deprecated attribute in the gw namespace.
      if( type.getTypeInfo().isDeprecated() )
      {
        writer.addAttribute( createName( "http://elnovio.com/xsd", "deprecated" ),
                             type.getTypeInfo().getDeprecatedReason() );
      }
      writer.endElement();

      writer.startElement( createName( "http://www.w3.org/2001/XMLSchema", "complexType" ) );
      writer.addAttribute( "name", type.getRelativeName() );

      writer.startElement( createName( "http://www.w3.org/2001/XMLSchema", "complexContent" ) );
      writer.startElement( createName( "http://www.w3.org/2001/XMLSchema", "extension" ) );

      // A type extends its supertype's complex type when the supertype is another entity type;
      // otherwise it extends i:entity.
      if( type.getSupertype() instanceof IEntityType && !type.getSupertype().equals( type ) )
      {
        writer.addAttribute( "base", _prefix + ":" + type.getSupertype().getRelativeName() );
      }
      else
      {
        writer.addAttribute( "base", "i:entity" );
      }

      // The empty sequence is closed at once; attributes written by createAttribute then follow it
      // inside the still open extension.
      writer.startElement( createName( "http://www.w3.org/2001/XMLSchema", "sequence" ) );
      writer.endElement();
    }
    catch( IOException e )
    {
      // The failure is recorded with the type name, and finish later throws with it.
      _errors.add( "On " + type.getRelativeName() + ": " + e.getMessage() );
    }
  }
  /**
   * Each overload delegates to the ten-argument form, passing null for the comment and extra
   * attributes it does not take.
   */
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue,
                               QName xmlType, IType gosuType, String comment )
  {
    createAttribute( pi, nullable, defaultValue, xmlType, gosuType, comment,
                     null, null, null, null );
  }
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue,
                               QName xmlType, IType gosuType, QName attrib, String value )
  {
    createAttribute( pi, nullable, defaultValue, xmlType, gosuType, null, attrib, value, null, null );
  }
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue,
                               QName xmlType, IType gosuType )
  {
    createAttribute( pi, nullable, defaultValue, xmlType, gosuType, null,
                     null, null, null, null );
  }
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue,
                               QName xmlType, IType gosuType, String comment, QName attrib, String attribValue )
  {
    createAttribute( pi, nullable, defaultValue, xmlType, gosuType, comment, attrib, attribValue, null, null );
  }
  /**
   * Writes an optional XML comment and then one self-closing xs:attribute element named after the
   * property.
   */
  public void createAttribute( IPropertyInfo pi, boolean nullable, String defaultValue,
                               QName xmlType, IType gosuType, String comment, QName attrib, String attribValue,
                               QName attrib2, String attrib2Value )
  {
    try
    {
      if( comment != null )
      {
        writer.addComment( comment );
      }
      writer.startElement( createName( "http://www.w3.org/2001/XMLSchema", "attribute" ) );
      writer.addAttribute( "name", pi.getName() );

      String prefix;
      // The XSD and gw namespaces get the fixed prefixes declared on the root; any other namespace
      // uses the prefix carried in the QName. For example, a QName in the XSD namespace with local
      // part string becomes type="xs:string".
      if( xmlType.getNamespaceURI().equals( "http://www.w3.org/2001/XMLSchema" ) )
      {
        prefix = "xs";
      }
      else if( xmlType.getNamespaceURI().equals( "http://elnovio.com/xsd" ) )
      {
        prefix = "gw";
      }
      else
      {
        prefix = xmlType.getPrefix();
      }
      writer.addAttribute( "type", prefix + ":" + xmlType.getLocalPart() );

      if( pi.isDeprecated() )
      {
        writer.addAttribute( createAttributeName( "http://elnovio.com/xsd", "deprecated" ),
                             pi.getDeprecatedReason() );
      }

      // Non-nullable properties are marked required unless their name is in
      // OVERRIDE_AS_NULLABLE_PROPERTIES; if USE_ATTRIB is in the XSD namespace,
      // createAttributeName writes it without a prefix.
      if ( !nullable && !OVERRIDE_AS_NULLABLE_PROPERTIES.contains( pi.getName() ) ) 
      {
        writer.addAttribute( createAttributeName( ImportingUtil.USE_ATTRIB.getNamespaceURI(), ImportingUtil.USE_ATTRIB.getLocalPart() ), "required" );
      }
      if ( defaultValue != null ) 
      {
        writer.addAttribute( createAttributeName( ImportingUtil.DEFAULT_VALUE_ATTRIB.getNamespaceURI(), ImportingUtil.DEFAULT_VALUE_ATTRIB.getLocalPart() ), defaultValue );
      }
      // Records the full name of the given type in a gw:type attribute.
      if( gosuType  != null)
      {
        writer.addAttribute( createAttributeName( "http://elnovio.com/xsd", "type" ), gosuType.getName() );
      }

      // Up to two extra attributes from the caller are written in order, each only when its name
      // QName is non-null.
      if( attrib != null )
      {
        writer.addAttribute( createAttributeName( attrib.getNamespaceURI(), attrib.getLocalPart() ), attribValue );
      }
      if( attrib2 != null )
      {
        writer.addAttribute( createAttributeName( attrib2.getNamespaceURI(), attrib2.getLocalPart() ), attrib2Value );
      }
      writer.endElement();
    }
    catch( IOException e )
    {
      // The error names the owning type and the property, for example Address.City.
      _errors.add( "On " + pi.getOwnersType().getRelativeName() + "." + pi.getName() + ": " + e.getMessage() );
    }
  }

  /**
   * Closes extension, complexContent and complexType in that order, so it must be called exactly
   * once after each startType; unlike the other methods, a failure here is thrown at once.
   */
  public void endType()
  {
    try
    {
      writer.endElement();
      writer.endElement();
      writer.endElement();
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  /**
   * Closes the root schema element and then finishes and closes the writer; the error check comes
   * afterwards, so with recorded errors it throws and _finished stays false.
   */
  public void finish()
  {
    try
    {
          writer.endElement();

          writer.finish();

          writer.close();
    }
    catch( IOException e )
    {
          throw new RuntimeException(e);
    }
    if ( !_errors.isEmpty() )
    {
      throw new RuntimeException( _errors.toString() );
    }
    _finished = true;
  }

  /**
   * Prefixes the local part with the prefix registered for the URI, for example XSD namespace plus
   * element gives xs:element.
   */
  private String createName( String uri, String localPart )
  {
    String prefix = _namespaces.get( uri );
    return prefix + ":" + localPart;
  }

  /**
   * Attribute names in the XSD namespace, such as use or default, are written without a prefix;
   * all others go through createName.
   */
  private String createAttributeName( String uri, String localPart )
  {
    if ( "http://www.w3.org/2001/XMLSchema".equals( uri ) ) {
      return localPart;
    }
    return createName( uri, localPart );
  }

  /**
   * Property names that are never marked required: public-id plus the retired, create time, create
   * user, update time and update user dynamic property names. The set is built once and is
   * unmodifiable.
   */
  private static final Set<String> OVERRIDE_AS_NULLABLE_PROPERTIES;
  static {
    Set<String> nullableProperties = new HashSet<String>();
    nullableProperties.add( "public-id" );
    nullableProperties.add( EditableRetireable.RETIRED_DYNPROP.getPropertyName().toString() );
    nullableProperties.add( Editable.CREATETIME_DYNPROP.getPropertyName().toString() );
    nullableProperties.add( Editable.CREATEUSER_DYNPROP.getPropertyName().toString() );
    nullableProperties.add( Editable.UPDATETIME_DYNPROP.getPropertyName().toString() );
    nullableProperties.add( Editable.UPDATEUSER_DYNPROP.getPropertyName().toString() );

    OVERRIDE_AS_NULLABLE_PROPERTIES = Collections.unmodifiableSet( nullableProperties );
  }
}

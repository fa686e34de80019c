/*
 * Supplies shared helpers for Axis schema writers that put entity types into generated WSDL. Each
 * generated type element can be cached per emitter in a map kept in the emitter's user data and
 * keyed by IType, so getWritten can later return it instead of having it written again.
 * maybeWriteBaseTypes adds the reference-type enum, the abstract GWObject complex type and the
 * GW_Events enumeration once per emitter, guarded by a flag in the same user data.
 */
package com.elnovio.pl.system.webservices.axis;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.webservices.RefTypeEnum;

import gw.api.util.TypeCodeEscapeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.encoding.SchemaWriter;
import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Utility class to write entity schemas to SOAP
 */
public abstract class BaseSOAPSchemaWriter implements SchemaWriter
 {
  /**
   * User-data key whose non-null value, Boolean.TRUE once set, marks the base types as already
   * written for that emitter.
   */
  private static final String GENED_WSDL_DEFAULT_ELEMENTS = "GENED_WSDL_DEFAULT_ELEMENTS";

  /**
   * A part is either already an IType or a Class resolved through the type system; any other
   * object fails the Class cast.
   */
  protected IType getType(Object part) {
    return part instanceof IType ? (IType)part : TypeSystem.get((Class)part);
  }

  /**
   * Builds xsd:annotation, then xsd:documentation, then a text node under the given element; a
   * null or empty description adds nothing, so passing "" as generateGWObjectSchema does leaves
   * the element bare.
   */
  protected void createSchemaDocumentation(Types types, Element simpleType, String fullDescription) {
    if( StringUtils.isNotEmpty(fullDescription)) {
      Element annotation = types.createElement("xsd:annotation");
      simpleType.appendChild(annotation);
      Element documentation = types.createElement( "xsd:documentation");
      annotation.appendChild(documentation);
      Text docString = documentation.getOwnerDocument().createTextNode(fullDescription);
      documentation.appendChild(docString);
    }
  }


  /**
   * User-data key holding the per-emitter map from IType to its generated schema element.
   */
  private static final String GENED_WSDL_ELEMENTS = "GENED_WSDL_ELEMENTS";

  /**
   * Stores generated types in the emitter's user data so that the GWTypes does not have to write them out.
   */
  protected synchronized void addToWritten(IType iType, Element element, Emitter context)
  {
    // The map is created lazily on the first store and then reused by every later call on the same
    // emitter.
    Map<IType, Element> written = (Map<IType, Element>) context.getUserData().get( GENED_WSDL_ELEMENTS );
    if (written == null)
    {
      written = new HashMap<IType,Element>();
      context.getUserData().put(GENED_WSDL_ELEMENTS, written );
    }
    // Storing a type a second time replaces its earlier element.
    written.put(iType, element);
  }

  /**
   * Looks up a previously generated type, if it has been marked as added
   */
  protected synchronized Element getWritten(IType iType, Emitter context)
  {
    // Stays null when no map exists yet or the type was never stored.
    Element retVal = null;
    Map written = (Map) context.getUserData().get( GENED_WSDL_ELEMENTS );
    if (written != null)
      retVal = (Element) written.get(iType);
    return retVal;
  }

  /**
   * RefTypeEnum is written first because the GWObject schema's refType element refers to that
   * enum's type by QName.
   */
  protected void maybeWriteBaseTypes(Emitter context, GWTypes types) throws Exception {
    // if the user data already shows as having generated the default elements then return
    if (context.getUserData().get( GENED_WSDL_DEFAULT_ELEMENTS ) == null )
    {
      //Add the type list to hold the reftypes in the schema
      types.writeTypeAndSubTypeForPart( TypeSystem.get( RefTypeEnum.class ), context);

      //Add the blank GWObject type to the entity namespace
      writeSchemaElement(types, SOAPTypeResolver.getEntityNamespace(), generateGWObjectSchema( types, context ));

      //Add the GW_Events event enum that holds all the events in the system to the enumeration namespace
      writeSchemaElement(types, SOAPTypeResolver.getEnumerationNamespace(), generateGWEventsSchema(types));

      //Makes sure the default elements are only written once
      context.getUserData().put( GENED_WSDL_DEFAULT_ELEMENTS, Boolean.TRUE );
    }
  }

  private void writeSchemaElement(Types types, String xmlNamespace, Element typeDefinition) throws AxisFault {
    types.writeSchemaElement(xmlNamespace, typeDefinition);
  }

  /**
   * Events are gathered from every entity type; the HashSet skips an IEventInfo already met on
   * another type, and the TreeMap orders values by escaped name, so two events escaping to the
   * same string keep only the later one.
   */
  private Element generateGWEventsSchema(Types types) throws Exception {
    HashSet<IEventInfo> eventsProcessed = new HashSet<IEventInfo>();
    Element typeDefinition = types.createElement( "simpleType" );
    typeDefinition.setAttribute("name", "GW_Events");
    createSchemaDocumentation(types, typeDefinition, "Typelist containing all events that can be fired");
    Element restriction = createEnumRestrictionElement( types, typeDefinition );
    TreeMap<String, Element> elements = new TreeMap<String, Element>();
    for( Object classData : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() )
    {
      IEntityType entityTypeInfo = (IEntityType) classData;
      for (IEventInfo eventInfo : entityTypeInfo.getTypeInfo().getEvents()) {
        if (!eventsProcessed.contains(eventInfo)) {
          eventsProcessed.add(eventInfo);
          String typeCodeFieldValue = TypeCodeEscapeUtil.convertTypeCodeToSafeString( eventInfo.getName() );
          Element tkElem = createEnumValueElement( types, typeCodeFieldValue, eventInfo.getDescription() );
          elements.put( typeCodeFieldValue, tkElem );
        }
      }
    }

    //Add each of the elements sorted into the outer simpleType element
    for( Element element : elements.values() ) {
      restriction.appendChild( element );
    }

    return typeDefinition;
  }

  /**
   * Registers this element for KeyableBean before it is filled in, so getWritten for KeyableBean
   * yields the GWObject type.
   */
  private Element generateGWObjectSchema( GWTypes types, Emitter context ) throws Exception {
    Element retVal = types.createElement("complexType");
    addToWritten( TypeSystem.get( KeyableBean.class ), retVal, context);

    retVal.setAttribute("abstract", "true");
    retVal.setAttribute("name", "GWObject");

    Element all = types.createElement("sequence");
    retVal.appendChild(all);

    // Optional refType child appearing at most once, typed by the RefTypeEnum QName.
    Element refType = types.createElement("element");
    refType.setAttribute("maxOccurs", "1");
    refType.setAttribute("minOccurs", "0");
    refType.setAttribute("name", "refType");
    String typeString = types.getTypeQNameString( TypeSystem.get( RefTypeEnum.class ) );
    refType.setAttribute("type", typeString );
    all.appendChild(refType);

    // writeTypeAndSubTypeForPart makes sure the string type is written and returns the QName used
    // as the PublicID element's type.
    QName xmlType = types.getTypeQName( String.class );
    QName typeQName = types.writeTypeAndSubTypeForPart( IJavaType.STRING, xmlType, context );
    String elementType = types.getQNameString(typeQName);
    Element elem = types.createElement("PublicID", elementType, true, true, all.getOwnerDocument());
    createSchemaDocumentation(types, elem, "");
    all.appendChild(elem);
    return retVal;
  }

  /**
   * The restriction is attached to the simpleType before it is returned, so callers append
   * enumeration values straight onto it, all based on xsd:string.
   */
  private Element createEnumRestrictionElement(Types types, Element simpleType) {
    Element restriction = types.createElement( "restriction" );
    simpleType.appendChild( restriction );

    restriction.setAttribute( "base", "xsd:string" );
    return restriction;
  }

  /**
   * Each value becomes one xsd:enumeration facet, documented only when docs is non-empty.
   */
  private Element createEnumValueElement(Types types, String value, String docs) {
    Element retVal = types.createElement( "xsd:enumeration" );
    retVal.setAttribute( "value", value );
    createSchemaDocumentation( types, retVal, docs );
    return retVal;
  }
}

/*
 * Builds XML Schema fragments for entity types and moves single entity beans to and from XML
 * elements during export and import. Schema generation and export both go through
 * getOrderedFields, which gives a name-sorted list of an entity's exportable fields and caches it
 * per entity until the type system checksum changes. Each field is then handed to a typekey,
 * foreign-key, array or plain-field helper depending on its kind. Import resolves or creates a
 * bean from the element's public-id attribute and then dispatches each child element to the same
 * helper kinds. A static block builds ignore sets once at class load, and every field list is
 * filtered against them.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Loadable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;
import com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.ServerMode;

import entity.Credential;
import entity.KeyableBean;
import entity.Retireable;

import gw.api.system.PLLoggerCategory;
import gw.api.util.TypeUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.internal.xml.XmlWriter;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityPropertyInfoReference;
import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLClassData {
  public static final String PUBLIC_ID = "public-id";

  public static final String XSD_TYPE_SUFFIX = "XSDType";
  public static final String XSD_OWNED_BY_SUFFIX = "OwnedBy";

  /**
   * The name is the entity's relative name plus the type suffix, and for a nested type it also
   * gets "OwnedBy" plus the reverse foreign key's name; for an entity named Contact this gives
   * ContactXSDType, or ContactXSDTypeOwnedByPolicy when the reverse key is named Policy.
   */
  static String getTypeNameForEntity( IEntityType entity, IEntityPropertyInfo reverseFk ) {
    return entity.getRelativeName() + XSD_TYPE_SUFFIX + (reverseFk == null ? "" : "OwnedBy" + reverseFk.getName());
  }

  static final String publicIdType = "xsd:string";
  static final String typekeyLikePublicIdType = "GosuIdentifierType";

  public static final Comparator<IEntityPropertyInfo> FIELD_COMPARATOR = (o1, o2) -> o1.getName().compareTo(o2.getName());

  public static void xsdGenerate( Node node, IEntityTypeInternal entity ) {
    generateTypesForEntity( node, entity, null, null);
  }

  /**
   * Emits one xsd:complexType holding an xsd:choice; the choice holds optional owned-array foreign
   * keys when a reverse foreign key is given, followed by a sequence of field elements in
   * getOrderedFields order.
   */
  private static void generateTypesForEntity( Node node, IEntityTypeInternal entity, IEntityPropertyInfo foreignKeyUsedByOwnedArray, IArrayPropertyInfo[] ownedArraysUsingForeignKey ) {
    Element complexType = node.getOwnerDocument().createElement( "xsd:complexType" );
    String value = getTypeNameForEntity( entity, foreignKeyUsedByOwnedArray );
    complexType.setAttribute( "name", value );
    node.appendChild( complexType );

    Element choice = node.getOwnerDocument().createElement( "xsd:choice" );
    complexType.appendChild( choice );

    // if we are a nested type for a field on another entity
    if ( foreignKeyUsedByOwnedArray != null ) {
      // define the optional foreign keys for the owned arrays that use this foreign key
      addOptionalForeignKeysForOwnedArrays( ownedArraysUsingForeignKey, choice );
    }

    Element seq = node.getOwnerDocument().createElement( "xsd:sequence" );
    choice.appendChild( seq );

    for( IEntityPropInfoInternal field : getOrderedFields( entity )) {
      generateXsdForFieldOnEntity( field, seq, foreignKeyUsedByOwnedArray );
    }

    // Only top-level keyable types get the public-id attribute; nested owned types are named
    // through their owner instead.
    if ( foreignKeyUsedByOwnedArray == null && entity.isKeyable() ) {
      appendPublicIdXSDAttribute( complexType, false, false );
    }
  }

  /**
   * Each owned array adds its own single-element sequence as an alternative in the choice, with
   * exactly one occurrence typed PublicIdType.
   */
  private static void addOptionalForeignKeysForOwnedArrays( IArrayPropertyInfo[] ownedArrays, Element elem ) {
    for ( IArrayPropertyInfo arrayPropertyInfo : ownedArrays ) {
      Element seq = elem.getOwnerDocument().createElement( "xsd:sequence" );
      elem.appendChild( seq );
      Element fk = elem.getOwnerDocument().createElement( "xsd:element" );
      fk.setAttribute( "maxOccurs", "1" );
      fk.setAttribute( "minOccurs", "1" );
      fk.setAttribute( "name", arrayPropertyInfo.getName() );
      fk.setAttribute( "type", "PublicIdType" );
      seq.appendChild( fk );
    }
  }

  /**
   * The branch order matters: typekeys are checked first, then non-virtual or edge links, then
   * arrays, and only what is left is treated as a plain field.
   */
  private static void generateXsdForFieldOnEntity( final IEntityPropInfoInternal field, final Element node, final IEntityPropertyInfo foreignKeyUsedByInlineOwnedArray ) {
    if( field.isTypekey() ) {
      XMLTypeKeyData.xsdGenerate( node, field.asTypekey(), field.allowNullValue() );
    }
    // must be a foreign key or array
    else if( field.isLink() && !(field.asLink().isVirtual() && !field.asLink().isEdgeLink()) ) {
      // The reverse foreign key that links a nested owned element to its owner is left out,
      // because the nesting already expresses that link.
      if ( foreignKeyUsedByInlineOwnedArray == null || !field.getName().equals( foreignKeyUsedByInlineOwnedArray.getName() ) ) {
        XMLForeignKeyData.xsdGenerate( node, field.asLink(), field.requiresUserSuppliedValue() );
      }
    }
    else if( field.isArray() ) {
      IEntityPropertyInfo associatedProperty = field.asArray().getAssociatedProperty();
      // An array gets schema output only when it has an associated reverse property and that
      // property's link is not virtual; arrays without one produce nothing.
      if ( associatedProperty != null ) {
        ILinkPropInfoInternal reverseLink = InternalMethods.asILinkPropInfoInternal(InternalMethods.asIEntityPropInfoInternal( associatedProperty ).asLink());
        if (reverseLink != null && !reverseLink.isVirtual() && !InternalMethods.asIEntityPropInfoInternal( field.asArray().getAssociatedProperty() ).asLink().isVirtual()) {
          XMLArrayData.xsdGenerate( node, field.asArray() );
        }
      }
    }
    else if( !(field instanceof IMonetaryAmountPropertyInfo) ) {
      XMLFieldData.xsdGenerate( node, field );
    }
  }

  /**
   * Cached, name-sorted field lists keyed by entity type; every access goes through
   * getOrderedFields under a lock on this map.
   */
  private final static Map<IEntityTypeInternal, List<IEntityPropInfoInternal>> _fieldsMap = new HashMap<IEntityTypeInternal, List<IEntityPropInfoInternal>>();
  /**
   * Starts at -1 so that the first call of getOrderedFields always differs from the current
   * checksum and clears the cache.
   */
  private static int _typeSystemChecksum = -1;

  private static Set<DynamicEntityPropertyInfoReference> IGNORE_DYNAMIC_FIELDS;
  private static Set<EntityPropertyInfoReference> IGNORE_FIELDS;
  static {
    Set<DynamicEntityPropertyInfoReference> ignoreDynamicFields = new HashSet<DynamicEntityPropertyInfoReference>();
    Set<EntityPropertyInfoReference>        ignoreFields        = new HashSet<EntityPropertyInfoReference>();

    // Dynamic ignore entries are matched by property name only in isIgnoreField, so the same name
    // is skipped on every entity type.
    ignoreDynamicFields.addAll( Arrays.asList( RetireableInternalMethods.EDITABLE_RETIREABLE_FIELDS ));
    ignoreDynamicFields.addAll( Arrays.asList( ValidatableInternalMethods.VALIDATION_FIELDS ));
    ignoreDynamicFields.add( Loadable.LOADCOMMANDID_DYNPROP );
    ignoreDynamicFields.add( Subtype.SUBTYPE_DYNPROP );

    // Credential user names and passwords are excluded only in production mode; setting the
    // matching system property to true keeps them, and a missing property parses as false, so the
    // field stays excluded.
    ServerMode serverMode = PLDependencies.getServerMode();

    if ( serverMode != null && serverMode.isProduction() && !Boolean.parseBoolean( System.getProperty( "com.elnovio.pl.system.exim.XMLClassData:Include:Credential.Password" ))) {
      ignoreFields.add( Credential.PASSWORD_PROP );
    }

    if ( serverMode != null && serverMode.isProduction() && !Boolean.parseBoolean( System.getProperty( "com.elnovio.pl.system.exim.XMLClassData:Include:Credential.UserName" ))) {
      ignoreFields.add( Credential.USERNAME_PROP );
    }

    // The sets are built in locals and assigned at the end, so the static fields only ever hold
    // fully built sets.
    IGNORE_DYNAMIC_FIELDS = ignoreDynamicFields;
    IGNORE_FIELDS = ignoreFields;
  }

  /**
   * Returns the same cached list object to every caller until the checksum changes, so callers
   * must not modify it.
   */
  public static List<IEntityPropInfoInternal> getOrderedFields( IEntityTypeInternal entity ) {
    synchronized( _fieldsMap ) {
      // cache the list of entity fields for each entity; calculate it only
      // when necessary on demand
      List<IEntityPropInfoInternal> fields = _fieldsMap.get( entity );

      // if the type system has changed since we cached the list,
      // throw out our previously cached lists and create a new list
      int refreshedChecksum = TypeSystem.getRefreshChecksum();
      // Any type system refresh drops every cached list, not only this entity's, because
      // properties of any type may have changed.
      if( _typeSystemChecksum != refreshedChecksum ) {
        fields = null;
        _fieldsMap.clear();
        _typeSystemChecksum = refreshedChecksum;
      }
      if( fields == null ) {
        // Primary keys, ignored fields, virtual non-edge links and denormalized columns are
        // dropped, and the rest are sorted by name so schema and export output keep a stable
        // order.
        fields = StreamSupport.stream(Spliterators.spliteratorUnknownSize(entity.getEntityProperties(), Spliterator.ORDERED), false)
            .map(InternalMethods::asIEntityPropInfoInternal)
            .filter( field -> !isPrimaryKey(field) && !isIgnoreField(field) && (!field.isLink() || !field.asLink().isVirtual() || field.asLink().isEdgeLink()) && field.isNonDenormColumnOrArrayOrLink() )
            .sorted( FIELD_COMPARATOR )
            .collect( Collectors.toList());

        _fieldsMap.put( entity, fields );
      }
      return fields;
    }
  }

  /**
   * Each child element maps to a property by name; a failure on one field is logged and the loop
   * moves on, so the other fields of the bean are still imported.
   */
  private static void importFields( List<XMLImport.ImportNode> fieldNodes, IEntityType classData, ImportManager manager, KeyableBean bean ) {
    for( XMLImport.ImportNode fieldNode : fieldNodes ) {
      IQueryablePropertyInfo property;
      String fieldName = fieldNode.getNodeName();

      // Children whose names begin with "#" are DOM text or comment nodes, not fields.
      if (fieldName.startsWith("#")) {
        continue;
      }

      property = classData.getTypeInfo_Entity().getProperty( fieldName );

      // Falls back to the name without its last two characters when it ends in "id" in any case,
      // so an element named AddressID maps to property Address.
      if (property == null && (fieldName.toLowerCase().endsWith("id"))) {
        //Try to strip off the id to see if we have a match
        property = classData.getTypeInfo_Entity().getProperty( fieldName.substring(0, fieldName.length()-2) );
      }
      if (!(property instanceof  IEntityPropertyInfo)) {
        manager.getLog().warn("ExportImport.Field.UnknownField",
            "entityType", bean.getIntrinsicType().getRelativeName(),
            "publicId", bean.getPublicID(),
            "fieldName", fieldName);
        continue;
      }
      IEntityPropertyInfo epi = (IEntityPropertyInfo) property;
      IEntityPropInfoInternal field = InternalMethods.asIEntityPropInfoInternal(epi);
      try {
        if( field.isTypekey() ) {
          XMLTypeKeyData.xmlImport( fieldNode, field.asTypekey(), manager, bean );
        }
        else if (field.isLink() && (!field.asLink().isVirtual() || field.asLink().isEdgeLink())) {
          XMLForeignKeyData.xmlImport( fieldNode, field.asLink(), manager, bean );
        }
        else if (field.isArray()) {
          XMLArrayData.xmlImport( fieldNode, field.asArray(), manager, bean );
        }
        else {
          XMLFieldData.xmlImport( fieldNode, field, manager, bean );
        }
      }
      catch( Throwable t ) {
        Throwable cause = ExceptionUtil.findExceptionCause( t );
        manager.getLog().error("ExportImport.Field.GeneralError",
            "entityType", bean.getIntrinsicType().getRelativeName(),
            "publicId", bean.getPublicID(),
            "fieldName", field.getName(),
            "text", cause.toString() );
      }
    }
  }

  // returns referenced entities that still need to be exported
  static List<Bean> xmlExport( XmlWriter xmlWriter, MessageLog log, KeyableBean bean, boolean followReferences ) throws IOException {
      return xmlExport(xmlWriter, log, bean, followReferences, false);
  }

  // center of the XML export universe, exports a bean and its fields
  static List<Bean> xmlExport( XmlWriter xmlWriter, MessageLog log, KeyableBean bean, boolean followReferences, boolean copyVirtual) throws IOException {
    List<Bean> additionalEntities = new ArrayList<Bean>();

    IEntityTypeInternal classData = InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType());

    String externalID = bean.getPublicID();
    // A bean without a public ID is written with an empty public-id attribute, not without one.
    if( externalID == null ) {
      externalID = "";
    }

    xmlWriter.startElement( classData.getRelativeName() );
    xmlWriter.addAttribute( PUBLIC_ID, externalID );
    // Retired beans are marked with delete="true" instead of being left out.
    if (TypeUtil.isNominallyOrStructurallyAssignable(Retireable.TYPE.get(), bean.getIntrinsicType()) && ((Retireable) bean).isRetired()) {
      xmlWriter.addAttribute("delete", "true");
    }

    for( IEntityPropInfoInternal field : getOrderedFields( classData )) {

      // Edge foreign-key arrays are always skipped; a non-owned array is written only when both
      // copyVirtual and followReferences are true.
      if ( ( field.isArray() && field.asArray().isEdgeFKArray() ) ||
              ( field.isArray() && ! field.asArray().isOwned() &&
                      ( !copyVirtual || !followReferences )) ) { // edge FK arrays and non-owned arrays are skipped here
          continue;
      }
      try {
        // handle non-entity fields
        if( field.isTypekey() ) {
          XMLTypeKeyData.xmlExport( xmlWriter, field.asTypekey(), bean );
        }
        // must be a foreign key or array - handle entity fields
        else {
          if( field.isLink() && !(field.asLink().isVirtual() && !field.asLink().isEdgeLink()) ) {
            KeyableBean linkedBean = XMLForeignKeyData.xmlExport( xmlWriter, field.asLink(), bean );
            if( followReferences ) {
              if( linkedBean != null ) {
                // referenced entities go first so they are processed before the rest
                additionalEntities.add(0, linkedBean);
              }
            }
          } else if (field.isLink() && field.asLink().isVirtual()) {
              // Virtual links write no XML; the linked value is only queued for export.
              additionalEntities.add(0, (Bean) bean.getFieldValue(field));
          }
          else if( field.isArray() ) {
            List<Bean> arrayEntities = XMLArrayData.xmlExport( xmlWriter, field.asArray(), log, bean, followReferences );
            if (followReferences && arrayEntities != null) {
              // Array members are inserted as a block at the front of the list, keeping their own
              // order.
              additionalEntities.addAll( 0, arrayEntities );
            }
          }
          else {
            XMLFieldData.xmlExport( xmlWriter, field, bean );
          }
        }
      }
      catch( Throwable t ) {
        PLLoggerCategory.ADMIN_EX_IM.error("On export of " + bean.getID(), t);
        log.error("ExportImport.Field.GeneralError",
            "entityType", bean.getIntrinsicType().getRelativeName(),
            "publicId", bean.getPublicID(),
            "fieldName", field.getName(),
            "text", t.getMessage() );
      }
    }

    xmlWriter.endElement();

    return additionalEntities;
  }

  @SuppressWarnings( {"unused"} )
  static List<KeyableBean> xmlImportBeanList( XMLImport.ImportNode node, ImportManager manager, KeyableBean container ) {
    List<KeyableBean> beanList = new ArrayList<KeyableBean>();
    for ( XMLImport.ImportNode entityNode : node.getChildNodes() ) {
      KeyableBean bean = xmlImportBeanNode( entityNode, manager, container );
      if ( bean != null ) {
        beanList.add( bean );
      }
    }
    return beanList;
  }

  // Importing a single entity
  static KeyableBean xmlImportBeanNode( XMLImport.ImportNode entityNode, ImportManager manager, KeyableBean container ) {
    // Text and comment nodes are not entities, and unknown entity names are skipped without any
    // log entry here.
    if (entityNode.getNodeName().startsWith("#")) {
      return null;
    }

    String entityName = entityNode.getNodeName();
    IEntityTypeInternal classData = manager.resolveEntityType(entityName);
    if (classData == null) {
      return null;
    }    
       
    String externalID = null;
    try {
      KeyableBean bean = null;
      XMLImport.ImportNode keyElem = entityNode;
      externalID = keyElem.getAttribute( PUBLIC_ID );
      
      // If the PublicID is blank, a container is required and a new bean is created
      if(StringUtils.isBlank(externalID)) {
        if (container == null) {
          manager.getLog().error("ExportImport.Entity.MissingPublicId",
              "entityType", entityName);
          return null;
        }
        bean = manager.newBeanInstance(classData, entityNode);
      }
      else {
        // A null from the manager means the bean could not be resolved or created, so its fields
        // are not imported.
        bean = manager.getOrCreateNewBeanFromPublicId(classData, entityNode);
        if (bean == null) {
          return null;
        }
      }
      
      // Process each field
      importFields( entityNode.getChildNodes(), classData, manager, bean );

      return bean;
        
    }
    catch( Throwable t ) {
      t.printStackTrace();
      manager.getLog().error("ExportImport.Entity.GeneralError",
            "entityType", classData.getRelativeName(),
            "publicId", externalID,
            "text", t.getMessage() );
    }
    return null;
  }

  /**
   * A field counts as a primary key only if it has a data type and that type is marked as a
   * primary key; a field without a data type never does.
   */
  public static boolean isPrimaryKey( final IEntityPropertyInfo field ) {
    IDataType dataType = DataTypes.get(field);
    return( dataType != null && dataType.asPersistentDataType().isPrimaryKey() );
  }

  /**
   * Dynamic references are matched by name only, but static references must equal the resolved
   * property itself.
   */
  public static boolean isIgnoreField( final IEntityPropertyInfo field ) {
    for( DynamicEntityPropertyInfoReference ref : IGNORE_DYNAMIC_FIELDS ) {
      if( ref.getName().equals( field.getName() )) {
        return true;
      }
    }

    for( EntityPropertyInfoReference ref : IGNORE_FIELDS ) {
      IEntityPropertyInfo iEntityPropertyInfo = ref.get();
      if( iEntityPropertyInfo.equals( field )) {
        return true;
      }
    }

    return false;
  }

  /**
   * Typekey-like public IDs use the identifier type and all others use xsd:string; nullOk is
   * passed on to decide whether the attribute may be omitted.
   */
  static void appendPublicIdXSDAttribute( final Element node, boolean typekeyLike, boolean nullOk ) {
    final String type = typekeyLike ? typekeyLikePublicIdType : publicIdType;
    XSDUtil.appendXSDAttribute( node, PUBLIC_ID, type, nullOk );
  }
}

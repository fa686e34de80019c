package com.elnovio.pl.system.webservices.axis;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.pl.system.webservices.RefTypeEnum;
import com.elnovio.pl.system.webservices.SOAPAuthAndContextHandler;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.webservice.IFieldFilter;
import gw.api.webservice.ObjectFilter;
import gw.api.webservice.exception.SOAPException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuObject;
import gw.lang.reflect.java.IJavaFieldPropertyInfo;
import gw.lang.reflect.java.IJavaPropertyInfo;
import gw.lang.reflect.java.IJavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.GWSerializer;
import org.apache.axis.encoding.SerializationContext;
import org.xml.sax.Attributes;

/**
 * Serializer for each property of the entity.
 */
public class EntitySOAPSerializer implements GWSerializer {

  /**
   * Name of the element written first inside every keyable entity. It always carries
   * RefTypeEnum.NotByRef.
   */
  public static final String REF_TYPE_FIELD_NAME = "refType";

  /**
   * Call-context key under which the filter map from createInitializedFilterContext is kept for
   * the rest of the call, so nested entities reuse it.
   */
  static final String FILTER_CONTEXT = "SerializationFilter";

  // Key (Boolean) entry in call context for the top-level (serialized object)
  static final String TOP_LEVEL = "TOP_LEVEL";
  // Key (Set<String> of fields to export in the top-level) entry in a call context
  static final String SET_OF_FIELDS_TO_SERIALIZE = "SERIALIZATION_FIELDS";
  // Key (Map<EntityName, Set<String> of fields to export>) entry in a call context
  static final String ENTITY_TYPE_TO_SET_OF_FIELD_NAMES = "SERIALIZATION_MAP";

  /**
   * Returns true for every QName, whatever the type.
   */
  public boolean shouldMultirefType(QName qName) {
    return true;
  }

  /**
   * The xsi type comes from the runtime type of the object, not from the declared type of the
   * property that holds it.
   */
  public QName getValueType(Object object, SerializationContext ctxt) {
    IType intrinsicType = TypeSystem.getFromObject(object);
    return GWTypes.getQNameForType(intrinsicType, ctxt.getTypeMapping());
  }

  public void serialize(QName elemQName,
                        Attributes attributes,
                        Object value,
                        SerializationContext context)
      throws IOException {
    // The frame is popped in finally, so an IOException while writing still balances the push.
    ProfilerFrame startFrame = Profiler.push(ProfilerTag.SOAP_SERIALIZE_TAG);
    try {
      serializerHelper(elemQName, attributes, value, context);
    } finally {
      Profiler.pop(startFrame);
    }
  }

  /**
   * Serialize an Entity element. For example:
   * <p/>
   *   &lt;policy xsi:type="ns_Policy:Policy">
   *       &lt;Key xsi:type="ns_Policy:Policy.Key">
   *           &lt;Value>28&lt;/Value>
   *        &lt;/Key>
   *        &lt;LeadAgent xsi:type="ns_User:User">
   *            &lt;AddressBookUID>8a8082b139d074850139d0e50d160a3a&lt;/AddressBookUID>
   *            &lt;DefaultLanguageType xsi:type=...
   *      ...
   * </p>
   *
   * <p/>where refType for the policy is a Keyable bean.
   * @param xmlName      - name of the WSDL element.
   * @param attributes   - attributes of the WSDL element.
   * @param object       - entity to be serialized to XML.
   * @param context      - context of the XML serialization operation.
   * @throws IOException - if there's a problem writing the XML stream. Likely not a serialization
   * problem.
   */
  private void serializerHelper(QName xmlName, Attributes attributes, Object object, SerializationContext context) throws IOException {
    IType iit = TypeSystem.getFromObject(object);
    QName typeQName = GWTypes.getQNameForType(iit, context.getTypeMapping());
    // The type attribute is set before startElement so that it lands on the opening tag.
    attributes = context.setTypeAttribute(attributes, typeQName);
    context.startElement(xmlName, attributes);

    // Only keyable entities get the refType element. It is written before any property, so it is
    // always the first child.
    if (iit instanceof IEntityType && ((IEntityType) iit).isKeyable()) {
      context.serialize(new QName("", REF_TYPE_FIELD_NAME), null, RefTypeEnum.NotByRef, GWTypes.getQNameForType(TypeSystem.get(RefTypeEnum.class), context.getTypeMapping()));
    }

    // get the map of entity name --> list of fields to serialize from the call context
    Map filterContext = (Map) SOAPAuthAndContextHandler.getFromCallContext(FILTER_CONTEXT);
    // A null result means no filters were given, so this branch runs again for the next element.
    if (filterContext == null) { // has not yet been initialized in the context
      filterContext = createInitializedFilterContext();
      SOAPAuthAndContextHandler.putInCallContext(FILTER_CONTEXT, filterContext);
    }

    // When this stays null, every exportable property is written.
    Map entityTypeToSetOfFieldNames = null;
    if (filterContext != null) {
      entityTypeToSetOfFieldNames = (Map) filterContext.get(ENTITY_TYPE_TO_SET_OF_FIELD_NAMES);
    }

    // Serialize only those properties that are to be serialized. Serialize in the sort order
    // as set in the XSD
    List<IPropertyInfo> sortedProps = getPropertiesSortedInWSDLSchemaOrder(iit, entityTypeToSetOfFieldNames);
    for (IPropertyInfo epi : sortedProps) {
      // Lower-cased because the filter sets hold only lower-case names.
      String propertyName = epi.getName().toLowerCase();
      // Filters apply only to entity types. Other types write all their exportable properties even
      // when filters exist.
      if (entityTypeToSetOfFieldNames != null && iit instanceof IEntityType) {
        // 1. filters were specified and the current type is an entity type
        if (findProperty(entityTypeToSetOfFieldNames, iit, propertyName)) {
          // the current property was in the list of fields specified for this entity
          // type or one of its supertypes, serialize object.
          serializeEntityHelper(iit, epi, object, context);
        }
      } else {
        // 2. no filters apply, serialize all supported properties.
        serializeEntityHelper(iit, epi, object, context);
      }
    }

    // end element
    context.endElement();
  }

  /**
   * Returns a list of properties of this type that are marked to be serialized and
   * are sorted in the order that they should appear in the WSDL schema definition.
   * <p>
   * Properties of supertypes will come first followed by the order that they appear in
   * their declared types. Ex: type is a Loser which extends Bad extends Behavior. Given these
   * declared types.
   * <code>
   *   class Behavior {
   *     property get FooBehaviorProp(foo : int)  {}
   *     property get BarBehaviorProp2(bar : int)  {}
   *     property get BazBehaviorProp3(baz : int)  {}
   *   }
   *
   *  class Bad extends Behavior {
   *    property get FooBadProp(foo : int)  {}
   *    property get BarBadProp2(bar : int)  {}
   *    property get BazBadProp3(baz : int)  {}
   *  }
   *
   *  class Loser extends Bad {
   *    property get FooLoserProp(foo : int)  {}
   *    property get BarLoserProp2(bar : int)  {}
   *    property get BazLoserProp3(baz : int)  {}
   *  }
   * </code>
   * This method will sort the property order as the fields are defined below.
   * <code><pre>
   * &lt;complexType name="Loser">
   *   &lt;sequence>
   *     &lt;element name="FooBehaviorProp" type="xsd:int"/>
   *     &lt;element name="BarBehaviorProp2" type="xsd:int"/>
   *     &lt;element name="BazBehaviorProp3" type="xsd:int"/>
   *     &lt;element name="FooBadProp" type="xsd:int"/>
   *     &lt;element name="BarBadProp2" type="xsd:int"/>
   *     &lt;element name="BazBadProp3" type="xsd:int"/>
   *     &lt;element name="FooLoserProp" type="xsd:int"/>
   *     &lt;element name="BarLoserProp2" type="xsd:int"/>
   *     &lt;element name="BazLoserProp3" type="xsd:int"/>
   *   &lt;/sequence>
   * &lt;/complexType>
   * </code>
   *
   * @param iit Type of interest
   * @param entityTypeToSetOfFieldNames map of lower-case entity names to the field names to export, or null
   * @return the properties (declared and inherited) of this type of interest
   */
  private List<IPropertyInfo> getPropertiesSortedInWSDLSchemaOrder(IType iit, Map entityTypeToSetOfFieldNames) {
    // 1st get all the sortable properties
    List<IPropertyInfo> filteredProps = new ArrayList<IPropertyInfo>();
    for (IPropertyInfo epi : GosuWebServiceUtils.getSortedProperties(iit)) {
      // Lower-cased to match the lower-case entries in the filter sets.
      String propertyName = epi.getName().toLowerCase();
      if (entityTypeToSetOfFieldNames != null && iit instanceof IEntityType) {
        // filters were specified for an entity type
        if (findProperty(entityTypeToSetOfFieldNames, iit, propertyName)) {
          // the current property was in the list of fields specified for this entity
          // type and is allowed.
          if (shouldSerialize(iit, epi)) {
            filteredProps.add(epi);
          }
        }
      } else if (shouldSerialize(iit, epi)) {
        // no filters apply. serialize all properties specified
        filteredProps.add(epi);
      }
    }

    // Groups the properties by declaring type, walking from the given type up to the root.
    List<IPropertyInfo> sortedProps = new ArrayList<IPropertyInfo>(filteredProps.size());
    IType currentType = iit;
    while (currentType != null) {
      List<IPropertyInfo> currentTypeProps = new ArrayList<IPropertyInfo>();
      // Walks backwards so that removing from filteredProps doesn't shift the indexes still to be
      // visited. Each group therefore comes out reversed, which the final reverse undoes. For
      // example, with a supertype A of B and filteredProps [A1, A2, B1], B yields [B1] and A
      // yields [A2, A1], giving [B1, A2, A1], which reverses to [A1, A2, B1].
      for (int i = filteredProps.size()-1; i >=0;  i--) {
        IPropertyInfo prop = filteredProps.get(i);
        if (EntitySOAPSchemaWriter.isOnType(prop, currentType) || EntitySOAPSchemaWriter.isEnhancementType(prop, currentType)) {
          currentTypeProps.add(prop);
          // Removing the property puts it in only one group: the most derived type in the chain
          // that it matches.
          filteredProps.remove(prop);
        }
         else if (TypeSystem.get(SOAPException.class).equals(currentType) &&
           (prop.getName().equals("Message") || prop.getName().equals("OtherMessages"))) {
          currentTypeProps.add(prop);
          filteredProps.remove(prop);
        }
      }
      sortedProps.addAll(currentTypeProps);
      // The loop ends when getSupertype returns null. Properties that matched no type in the chain
      // are left out of the result.
      currentType = currentType.getSupertype();
    }

    // sortedProps currently has the props in this order, each group reversed:
    // [BAZ_SUPER3, BAZ_SUPER3, BAZ_SUPER3],
    // [   BAR_SUPER2_2,  BAR_SUPER2_2 ]
    // [     FOO_SUPER1  ]
    // reverse the list so supertype properties come first, in declared order.
    Collections.reverse(sortedProps);
    return sortedProps;
  }

  /**
   * Retrieves the types of entities to serialize and the list of fields of each type to serialize
   * from the call context. This filter context is expected to hold an array of IFieldfilter
   * objects.
   * </p>
   * The context keys should follow the pattern:
   * </p>
   * {@link EntitySOAPSerializer#FILTER_CONTEXT} =
   *
   *  Map  {
   *          "TOP_LEVEL" --> Boolean.TRUE,
   *          "SERIALIZATION_MAP" --> Map {
   *              "policy" -->  Set<String> {"policynumber", "accounts", ...},
   *              "contact" -->  Set<String> {"firstname", "lastname", ...},
   *              "account" --> Set<String> {"accountnumber", ...}
   *          }
   *       }
   * <p>
   * The filter context is a map. The keys of the map are entity names specified in lower case.
   * </p>
   *
   * @return will return null if no filters are specified.  Throws a RuntimeException if a
   * filter has a null or empty entity name or a null field name.
   */
  private static Map createInitializedFilterContext() {
    // Map<String (entity name to set of fields to export, in lower case) , Set<String> (list of fields to export, in lower case)>;
    final Map<String, Object> filterContext = new HashMap<String, Object>(3);
    //  get the object filter from the the call context
    Object fieldFilterTopLevelObject = SOAPAuthAndContextHandler.getFromCallContext("OBJECT_FILTER");
    // OBJECT_FILTER may hold either an IFieldFilter[] or an ObjectFilter. Any other type fails the
    // cast with a ClassCastException.
    IFieldFilter[] fieldFilters = fieldFilterTopLevelObject == null
                                  ? null
                                  : fieldFilterTopLevelObject instanceof IFieldFilter[]
                                    ? (IFieldFilter[]) fieldFilterTopLevelObject
                                    : ((ObjectFilter)fieldFilterTopLevelObject).getFieldFilters();

    // With no filters, the method returns null and the caller writes every exportable property.
    if (fieldFilters != null) {
      // we may have a filter context to start filling out
      filterContext.put(TOP_LEVEL, Boolean.TRUE);

      // found filters on entities
      Map<String, Set<String>> entityTypeToSetOfFieldNames = new HashMap<String, Set<String>>(fieldFilters.length);
      filterContext.put(ENTITY_TYPE_TO_SET_OF_FIELD_NAMES, entityTypeToSetOfFieldNames);

      // The key is present but its value is null.
      filterContext.put(SET_OF_FIELDS_TO_SERIALIZE, null);

      // load the map with the list of entities along with the fields that need to be exported.
      // ex: entityName.toLowerCase
      for (IFieldFilter fieldFilter : fieldFilters) {
        String entityName = fieldFilter.getEntityName();
        // One bad filter aborts the whole call; no partial map is returned.
        if (entityName == null || entityName.length() == 0) {
          throw new RuntimeException("Invalid fieldFilter.  Found null or empty entityName.");
        }
        // A null field-name array gives an empty set. That entity then matches none of its own
        // fields, but entries for its supertypes can still match through findProperty.
        String[] fieldNames = fieldFilter != null && fieldFilter.getFieldNames() != null ? fieldFilter.getFieldNames() : new String[0];
        Set<String> fieldNamesSet = new HashSet<String>(fieldNames.length);
        for (int j = 0; j < fieldNames.length; j++) {
          String fieldName = fieldFilter.getFieldNames()[j];
          if (fieldName == null) {
            throw new RuntimeException("Invalid fieldFilter.  Found null fieldName for entity " + entityName + " at index " + j);
          }
          // Stored lower-case to match the lower-cased property names.
          fieldNamesSet.add(fieldName.toLowerCase());
        }
        // Entity names are lower-cased, so filters named "Policy" and "policy" share one key, and
        // the later set replaces the earlier one.
        entityTypeToSetOfFieldNames.put(entityName.toLowerCase(), fieldNamesSet);
      }

      return filterContext;
    } else {
      //no filter put anything in the context then. Will serialize everything.
      return null;
    }
  }

  /**
   * Helper method to serialize Property "property" for class-object "o"
   *
   * @param ownerType - entity type for the property of interest
   * @param property  - property to serialize
   * @param entity    - entity with the property of interest
   * @param context   - context of the XML serialization process
   * @throws IOException - if there's a problem writing to the stream. Likely not a serialization
   *                     issue.
   */
  private void serializeEntityHelper(IType ownerType, IPropertyInfo property, Object entity, SerializationContext context) throws IOException {
    if (shouldSerialize(ownerType, property)) {
      // Get the value of the property from the bean.
      IType propertyType = property.getFeatureType();
      Object propValue;
      if (EntitySOAPSchemaWriter.shouldUseFieldValue(property)) {
        // When shouldUseFieldValue is true, the entity must be a Bean and the property an
        // IEntityPropertyInfo, or the casts fail.
        propValue = ((Bean) entity).getFieldValue((IEntityPropertyInfo) property, true);
      } else {
        propValue = property.getAccessor().getValue(entity);
      }

      // Store the fully-qualified namespace QName of the object's type.
      QName xmlType;
      // Export-as-ID properties are written as a String holding the public ID. The value must be
      // Sourceable, and null stays null.
      if (EntitySOAPSchemaWriter.isExportAsId(property)) {
        xmlType = context.getQNameForClass(String.class);
        propValue = propValue != null ? ((Sourceable) propValue).getPublicID() : null;
      } else if (SOAPTypeResolver.isArrayType(propertyType) && !IJavaType.pBYTE.getArrayType().equals(propertyType)) {
        IType compType = null;
        if (SOAPTypeResolver.isEntityCollection(propertyType)) {
          // For an entity collection, use its type parameter as the element type.
          compType = propertyType.getTypeParameters()[0];
        } else {
          // For an array, use its component type as the element type.
          compType = propertyType.getComponentType();
        }
        // Arrays and entity collections are typed by their element type's QName.
        xmlType = GWTypes.getQNameForType(compType, context.getTypeMapping());
      } else {
        xmlType = GWTypes.getQNameForType(propertyType, context.getTypeMapping());
      }

      // The element has no namespace and uses the property name in its original case.
      context.serialize(new QName("", property.getName()), null, propValue, xmlType);
    }
  }


  /**
   * Filter that determines if a property can be serialized.
   * @param ownerType - type to which the property belongs.
   * @param property - property to serialize.
   * @return - true if the property can be serialized.
   */
  public static boolean shouldSerialize(IType ownerType, IPropertyInfo property) {
    // Non-public, static and non-exportable properties are rejected before any owner checks.
    if (!property.isPublic() || property.isStatic() || !EntitySOAPSchemaWriter.isExportable(ownerType, property)) {
      return false;
    } else if (property.getOwnersType().getName().endsWith(TypeSystem.get(IGosuObject.class).getName())) {
      return false;
    } else if (property.getOwnersType() instanceof IJavaType || ((property.getOwnersType() instanceof IGosuClass) && ((IGosuClass) property.getOwnersType()).getJavaStubType() != null)) {
       Class clazz;
      if (property.getOwnersType() instanceof IGosuClass) {
        // For a Gosu class with a stub, the class checked is the stub's supertype, which must be a
        // Java type for the cast to hold.
        clazz = ((IJavaType) ((IGosuClass) property.getOwnersType()).getJavaStubType().getSupertype()).getIntrinsicClass();
      } else if (property instanceof IJavaPropertyInfo) {
        clazz = ((IJavaPropertyInfo)property).getPropertyDescriptor().getReadMethod().getDeclaringClass();
      } else if (property instanceof IJavaFieldPropertyInfo) {
        clazz = ((IJavaFieldPropertyInfo)property).getField().getDeclaringClass();
      } else {
        // Any other property-info kind on a Java-backed owner throws.
        throw new IllegalStateException("Unhandled property type: " + property.getClass());
      }

      // Of the properties declared on SOAPException itself, only Message and OtherMessages
      // are serialized.
      if (TypeSystem.get(SOAPException.class).isAssignableFrom(ownerType) && clazz.equals(SOAPException.class)
          && !property.getName().equals("OtherMessages")
          && !property.getName().equals("Message")) {
        return false;
      }
      return !EntitySOAPSchemaWriter.isStopClass(clazz);
    }
    // Owners that are neither Java types nor stubbed Gosu classes pass every check after the first
    // two.
    return true;
  }

  /**
   * Determines if a specific property was found in the map of entity types to a list of properties
   * that should be exported.
   *
   * @param entityTypeToSetOfFieldNames - Map of entity types -> set of entity property names that should be exported.
   * @param eit - entity type of interest.
   * @param propertyName - property of interest.
   * @return true if the property was found within the set of properties that should be exported.
   */
  private boolean findProperty(Map entityTypeToSetOfFieldNames, IType eit, String propertyName) {
    // Ends the supertype walk once getSupertype returns null past the root.
    if (eit == null) {
      return false;
    }
    // Filter keys are lower-case relative names, so a filter listed for a supertype also selects
    // that field on its subtypes. For example, "contact" -> {"name"} makes a Person's Name
    // serialize, provided Person extends Contact.
    String elName = eit.getRelativeName().toLowerCase();
    Set setOfFieldsToSerialize = (Set) entityTypeToSetOfFieldNames.get(elName);
    boolean propertyExistsInSet = setOfFieldsToSerialize != null && setOfFieldsToSerialize.contains(propertyName);

    // If propertyExistsInSet was true, then the expression below is ignored.
    // Else the logic goes up the inheritance hierarchy to determine if the property exists in
    // some supertype.
    return propertyExistsInSet || findProperty(entityTypeToSetOfFieldNames, eit.getSupertype(), propertyName);
  }

}

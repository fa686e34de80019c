/*
 * Resolves entity types by name through MetadataLoader, lists every known entity type and
 * recognises entity files by extension. It also holds two global cross-reference tables built from
 * all entity types. ENTITY_TO_EVENTTYPE maps each type to an EventType collecting the arrays and
 * foreign keys that point at it. ENTITY_REFERENTS maps each referenced type to the link properties
 * of persistent types that refer to it. Both are computed once, on first use, under the type
 * system's global lock, and both enumerate types through the factory that MetadataDependencies
 * returns.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeFactory;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.fs.IFile;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LockingLazyVar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntityTypeFactory implements EntityIntrinsicTypeFactory {

  // Entity file extensions
  public static final String ETX = "etx";

  public static final String EIX = "eix";
  /**
   * File extensions that mark entity files; isEntityFile tests membership in this set, which is
   * case-sensitive.
   */
  public static final Set<String> EXTENSIONS = new HashSet<>(Arrays.asList("eti", ETX, EIX));

  public static final String ENTITY_NAMESPACE = "entity";
  public static final String ENTITY_PREFIX = ENTITY_NAMESPACE + ".";
  public static final String WINDOW_ENTITY_PREFIX = ENTITY_PREFIX + "windowed";
  public static final String VERSION_LIST_SUFFIX = "VersionList";

  /**
   * Filled on first get. Each entity type first gets its own EventType, so even a type nothing
   * points at has an entry. Then, unless its class is ViewEntityTypeData or a subclass, its
   * declared array and foreign-key fields are recorded on the types they target.
   */
  public static LockingLazyVar<Map<IEntityType, EntityTypeDataBase.EventType>> ENTITY_TO_EVENTTYPE = new LockingLazyVar<Map<IEntityType, EntityTypeDataBase.EventType>>(TypeSystem.getGlobalLock()) {
    @Override
    protected Map<IEntityType, EntityTypeDataBase.EventType> init() {
      Map<IEntityType, EntityTypeDataBase.EventType> retVal = new HashMap<IEntityType, EntityTypeDataBase.EventType>();
      EntityIntrinsicTypeFactory intrinsicTypeFactory = MetadataDependencies.getIntrinsicTypeFactory();

      // Get all entity types
      Set<IEntityType> allEntityTypes = intrinsicTypeFactory.getAllEntityTypes();

      for (IEntityType entityType : allEntityTypes) {
        getEventTypeForEntityType(entityType, retVal);
        if (ViewEntityTypeData.class.isAssignableFrom(entityType.getClass())) {
          continue;
        }
        IEntityTypeInternal etInternal = InternalMethods.asIEntityTypeInternal(entityType);
        EntityNodeBase entityNode = etInternal.getMetadataNode();
        for (FieldNodeBase fieldNodeBase : entityNode.getDeclaredFields()) {
          // An array field is added to the arrays of its target type and of each of that target's
          // subtypes.
          if (fieldNodeBase instanceof ArrayNode) {
            IEntityTypeInternal targetType = InternalMethods.asIEntityTypeInternal(intrinsicTypeFactory.getEntityIntrinsicType(((ArrayNode) fieldNodeBase).getTargetEntity().getEntityName()));
            EntityTypeDataBase.EventType eventType = getEventTypeForEntityType(targetType, retVal);
            eventType._arrays.add((IArrayNode) fieldNodeBase);

            List<IEntityType> subTypes = targetType.getAllSubtypes();
            for (IEntityType subType : subTypes) {
              eventType = getEventTypeForEntityType(subType, retVal);
              eventType._arrays.add((IArrayNode) fieldNodeBase);
            }
            continue;
          }
          if (fieldNodeBase instanceof ForeignKeyNode) {

            // A foreign key goes into the links and flattened links of its target and of every
            // subtype. It also goes into the flattened links along the chain that starts at the
            // target itself and climbs until getSupertype_Entity returns null. For example, with B
            // extending C and D extending B, a key to B lands in both lists of B and D, and in the
            // flattened list of C only.
            ForeignKeyNode fk = (ForeignKeyNode) fieldNodeBase;
            IEntityTypeInternal targetType = InternalMethods.asIEntityTypeInternal(intrinsicTypeFactory.getEntityIntrinsicType(fk.getTargetEntity().getEntityName()));
            EntityTypeDataBase.EventType eventType = getEventTypeForEntityType(targetType, retVal);
            eventType._links.add(fk);
            eventType._flattenedLinks.add(fk);

            // Keeps going up the supertype chain
            for (IEntityTypeInternal currentType = targetType; currentType != null; currentType = ((IEntityTypeDataInternal) currentType).getSupertype_Entity()) {
              eventType = getEventTypeForEntityType(currentType, retVal);
              eventType._flattenedLinks.add(fk);
            }

            List<IEntityType> subTypes = targetType.getAllSubtypes();
            for (IEntityType subType : subTypes) {
              eventType = getEventTypeForEntityType(subType, retVal);
              eventType._links.add(fk);
              eventType._flattenedLinks.add(fk);
            }
          }
        }
      }

      return retVal;
    }

    // Returns the EventType already stored for the type, or creates, stores and returns a new one,
    // so repeated visits to a type share one instance.
    private EntityTypeDataBase.EventType getEventTypeForEntityType(IEntityType entityType, Map<IEntityType, EntityTypeDataBase.EventType> typesToEvent) {
      EntityTypeDataBase.EventType retVal = typesToEvent.get(entityType);
      if (retVal == null) {
        retVal = new EntityTypeDataBase.EventType(InternalMethods.asIEntityTypeInternal(entityType));
        typesToEvent.put(entityType, retVal);
      }
      return retVal;
    }
  };


  /**
   * Keyed by each link's feature type, the referenced entity type. Non-persistent types contribute
   * no links, but a persistent type's link to any type is recorded, and the sets drop repeated
   * links.
   */
  static LockingLazyVar<Map<IEntityType, Set<ILinkPropertyInfo>>> ENTITY_REFERENTS = new LockingLazyVar<Map<IEntityType, Set<ILinkPropertyInfo>>>(TypeSystem.getGlobalLock()) {
    @Override
    protected Map<IEntityType, Set<ILinkPropertyInfo>> init() {
      HashMap<IEntityType, Set<ILinkPropertyInfo>> retVal = new HashMap<IEntityType, Set<ILinkPropertyInfo>>();
      EntityIntrinsicTypeFactory intrinsicTypeFactory = MetadataDependencies.getIntrinsicTypeFactory();
      Set<IEntityType> allEntityTypes = intrinsicTypeFactory.getAllEntityTypes();
      for (IEntityType entityType : allEntityTypes) {
        IEntityTypeInternal internalEntityType = InternalMethods.asIEntityTypeInternal(entityType);
        if (!internalEntityType.isPersistent()) {
          continue;
        }
        for (IQueryablePropertyInfo propInfo : entityType.getTypeInfo_Entity().getProperties()) {
          // The check is on the property object's runtime class, so only properties implementing
          // ILinkPropertyInfo are counted.
          if (ILinkPropertyInfo.class.isAssignableFrom(propInfo.getClass())) {
            Set<ILinkPropertyInfo> linksToReferred = retVal.get((IEntityType) propInfo.getFeatureType());
            if (linksToReferred == null) {
              linksToReferred = new HashSet<ILinkPropertyInfo>();
              retVal.put((IEntityType) propInfo.getFeatureType(), linksToReferred);
            }
            linksToReferred.add((ILinkPropertyInfo) propInfo);
          }
        }
      }
      return retVal;
    }
  };

  public IEntityType getEntityIntrinsicType(String relativeEntityName) {
    return MetadataLoader.getEntityTypeByName(relativeEntityName);
  }


  public void clear() {
  }


  /**
   * Names the loader knows but cannot resolve to a type are left out; each call returns a newly
   * built set.
   */
  public Set<IEntityType> getAllEntityTypes() {
    Set<IEntityType> allTypes = new HashSet<IEntityType>();
    MetadataLoader compiler = MetadataLoader.getInstance();
    for (String entityName : compiler.getEntityNames()) {
      IEntityType entityType = getEntityIntrinsicType(entityName);
      if (entityType != null) {
        allTypes.add(entityType);
      }
    }
    return allTypes;
  }

  /**
   * Returns null for a type that was not among those seen when the table was built.
   */
  public static EntityTypeDataBase.EventType getEventType(IEntityType typeRef) {
    return ENTITY_TO_EVENTTYPE.get().get(typeRef);
  }

  /**
   * Returns null when no persistent type links to the given type, since the table only holds types
   * that are referenced.
   */
  public static Set<ILinkPropertyInfo> getPersistentReferringFKs(IEntityType typeRef) {
    return ENTITY_REFERENTS.get().get(typeRef);
  }

  public static boolean isEntityFile(IFile file) {
    return EXTENSIONS.contains(file.getExtension());
  }
}

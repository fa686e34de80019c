package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.messaging.MessageBase;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Master list of all persistent Entities.
 */
class EntityUniverse {
  /**
   * Built on the first getInstance() call and reused until clear() drops it, so the next call
   * rebuilds it from the current metadata.
   */
  private static EntityUniverse INSTANCE;

  private final Map<IEntityType, EntityInfo> _map = new HashMap<IEntityType, EntityInfo>();

  public static EntityUniverse getInstance() {
    if (INSTANCE == null) {
      try {
        EntityGraphConstructor.log("***** Universal set of entities: Building *****");
        INSTANCE = new EntityUniverse();
        // Links are built only after the constructor has filled _map, so every link can look up
        // its target EntityInfo.
        INSTANCE.initializeLinks();
      } finally {
        EntityGraphConstructor.log("***** Universal set of entities: Done building *****");
      }
    }
    return INSTANCE;
  }

  public static void clear() {
    INSTANCE = null;
  }

  private EntityUniverse() {
    Set<IEntityType> allEntityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();

    //Build the list of entities (does not build entity links) 
    for (IEntityType entityType : allEntityTypes) {
      // Only persistent types enter the universe. WorkItem and MessageBase subtypes and
      // instrumentation tables are left out, so links to them are dropped in initializeLinks.
      if (entityType.isPersistent() &&
          !WorkItem.TYPE.get().isAssignableFrom(entityType) &&
          !MessageBase.TYPE.get().isAssignableFrom(entityType)) {
        // Do not add InstrumentationTable entities to _map
          TableMetadata tableMetadata = TableMetadata.getTableMetadata(entityType);
          if (!tableMetadata.isInstrumentationTable())
          {
              _map.put(entityType, new EntityInfo(entityType));
          }
      }
    }
  }

  /**
   * Returns the map's values view, not a copy.
   */
  public Collection<EntityInfo> getAllEntities() {
    return _map.values();
  }

  private void initializeLinks() {
    //Build links while traversing table links to populate children and parent tables.
    for (EntityInfo entityInfo : _map.values()) {
      for (IPropertyInfo propertyInfo : entityInfo.getEntityType().getTypeInfo().getProperties()) {
        if (propertyInfo instanceof IEntityPropInfoInternal) {
          IEntityPropInfoInternal entityPropertyInfo = (IEntityPropInfoInternal) propertyInfo;
          if (entityPropertyInfo.isLink()) {

            // Links with no database column are skipped.
            if (!entityPropertyInfo.isColumnInDb()) {
              continue; //Not in the database
            }

            ILinkPropertyInfo linkEntityPropInfo = entityPropertyInfo.asLink();
            if (!shouldTraverse(linkEntityPropInfo)) {
              continue; //ignore this link
            }

            // A null result means the target type was excluded from the universe, and the link is
            // not recorded.
            EntityInfo toEntityInfo = _map.get((IEntityType) linkEntityPropInfo.getFeatureType());
            if (toEntityInfo != null) {
              EntityLinkInfo entityLinkInfo = new EntityLinkInfo(entityInfo, toEntityInfo, linkEntityPropInfo);
              // The same link object is registered on both ends, once as the source's outgoing
              // link and once as the target's incoming reference.
              entityInfo.addLink(entityLinkInfo);
              toEntityInfo.addLink(entityLinkInfo);
            }
          }
        }
      }
    }

    // add references for superTypes
    for (EntityInfo entityInfo : _map.values()) {
      // Walks every ancestor up to the root type, not just the direct supertype.
      for (IEntityType superType = (IEntityType) entityInfo.getEntityType().getSupertype(); superType != null; superType = (IEntityType) superType.getSupertype()) {
        final EntityInfo superEntityInfo = _map.get(superType);
        for (EntityLinkInfo entityLinkInfo : superEntityInfo.getReferencesToMe()) {
          EntityLinkInfo newEntityLinkInfo = new EntityLinkInfo(entityLinkInfo.getLinkFrom(), entityInfo, entityLinkInfo.getPropertyInfo());
          entityInfo.addLink(newEntityLinkInfo);
        }
      }
    }
  }


  /**
   * Return whether we should traverse the provided entity links.
   * This method returns false for the createUser and updateUser links of editable entities.
   *
   * @param entityLinkPropertyInfo  entity link propery info
   * @return Whether we should traverse the provided entity link.
   */
  public static boolean shouldTraverse(ILinkPropertyInfo entityLinkPropertyInfo) {
    // Filters on the link's owning type. Only editable types have createUser/updateUser links to
    // exclude.
    IEntityType fromEntityType = entityLinkPropertyInfo.getOwnersType();
    if (fromEntityType.isEditable()) {
      // Ignore updateUser and createUser links
      if (Editable.CREATEUSER_DYNPROP.get(fromEntityType).equals(entityLinkPropertyInfo)
          || Editable.UPDATEUSER_DYNPROP.get(fromEntityType).equals(entityLinkPropertyInfo)) {
        return false;
      }
    }

    //add other conditions for filtering out links here:
    return true;
  }

  /**
   * @param entityType Entity Type
   * @return the EntityInfo
   */
  public EntityInfo getEntityInfo(IEntityType entityType) {
    // Returns null for any type that is not in the universe.
    return _map.get(entityType);
  }
}

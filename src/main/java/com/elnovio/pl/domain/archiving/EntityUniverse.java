package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Editable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.util.concurrent.LockingLazyVar;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The universal set of entity types that may exist in a domain graph, together with
 * the links between them. It is built lazily and can be cleared to be rebuilt.
 */
class EntityUniverse {
  /**
   * Read inside the lazy initializer, so the graph is built from whatever this support reports at
   * the first access after construction or clear.
   */
  private DomainGraphSupport _domainGraphSupport;

  public EntityUniverse(final DomainGraphSupport domainGraphSupport) {
    this._domainGraphSupport = domainGraphSupport;
  }

  /**
   * Drops the built map; the next getter call rebuilds it.
   */
  public void clear(){
    _entityInfoMap.clear();
  }

  /**
   * Built once, on first access, under the lazy variable's lock.
   */
  private LockingLazyVar<Map<IEntityType, EntityInfo>> _entityInfoMap = new LockingLazyVar<Map<IEntityType, EntityInfo>>() {
    @Override
    protected Map<IEntityType, EntityInfo> init() {
      // A universal set of all the entities that may exist in the graph.
      Map<IEntityType, EntityInfo> map = new DomainGraphEntitySet(_domainGraphSupport.includesOptionalGraphEntities()
          ?  DomainGraphEntitySet.Option.ALL_ELIGIBLE
          :  DomainGraphEntitySet.Option.EXCLUDING_OPTIONAL_ENTITIES )
          .getEntityTypes()
          .stream()
          .collect( Collectors.toMap( entityType -> entityType, EntityInfo::new ) );

      // The finally only pairs the log lines. An exception from link building still propagates,
      // and no map is returned.
      try {
        EntityGraphConstructor.log(String.format("***** Universal set of entities: Building for %s domain graph *****", _domainGraphSupport.getDomainGraphName()));
        initializeEntityInfoLinks( map );
      }
      finally {
        EntityGraphConstructor.log(String.format("***** Universal set of entities: Done building for %s domain graph *****", _domainGraphSupport.getDomainGraphName()));
      }

      return map;
    }

    // Pass 1 must finish first: pass 2 reads each supertype's references-to-me, which only pass 1
    // fills.
    private void initializeEntityInfoLinks( Map<IEntityType, EntityInfo> map ) {
      // Start by adding links as defined on an entity class proper (1)
      for (EntityInfo entityInfo : map.values()) {
        for (IQueryablePropertyInfo propertyInfo : entityInfo.getEntityType().getTypeInfo_Entity().getProperties()) {
          if (propertyInfo instanceof IEntityPropertyInfo) {
            IEntityPropInfoInternal entityPropertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) propertyInfo);
            // Only foreign keys stored as a column become edges.
            if (entityPropertyInfo.isLink() && entityPropertyInfo.isColumnInDb()) {
              IForeignKeyPropertyInfo linkEntityPropInfo = entityPropertyInfo.asForeignKey();

              // some links are excluded via this function
              if (shouldTraverse( linkEntityPropInfo )) {
                // get the info on the entity this link points to
                EntityInfo toEntityInfo = map.get(linkEntityPropInfo.getFeatureType());

                // The to-info is null if the linked type is not part of the universe;
                // such links are not kept.
                if (toEntityInfo != null) {
                  // add edge info for the link relative to both the entities involved
                  EntityLinkInfo entityLinkInfo = new EntityLinkInfo(entityInfo, toEntityInfo, linkEntityPropInfo);
                  // The same link goes to both ends; addLink picks the side from assignability.
                  // For a link from a type to itself, both calls hit one info, and the set keeps
                  // one copy.
                  entityInfo.addLink( _domainGraphSupport, entityLinkInfo);
                  toEntityInfo.addLink( _domainGraphSupport, entityLinkInfo);
                }
              }
            }
          }
        }
      }
      // now add inherited links (2)
      for (EntityInfo entityInfo : map.values()) {
        IEntityType superType = entityInfo.getEntityType().getSupertype_Entity();
        while (superType != null) {
          // Every supertype of a universe type has to be in the map as well, or the loop below
          // fails on null.
          EntityInfo superEntityInfo = map.get(superType);
          // Walks all ancestors, not just the direct one, so a link to a grandparent is copied
          // onto the grandchild too. Each copy passes through addLink again, so the support's veto
          // and exclusions apply per subtype.
          for (EntityLinkInfo entityLinkInfo : superEntityInfo.getReferencesToMe()) {
            // pull all the links that point to the super into the sub as well
            EntityLinkInfo newEntityLinkInfo = new EntityLinkInfo(entityLinkInfo.getLinkFrom(), entityInfo, entityLinkInfo.getPropertyInfo());
            entityInfo.addLink( _domainGraphSupport, newEntityLinkInfo);
          }
          superType = superType.getSupertype_Entity();
        }
      }
    }
  };

  /**
   * Get all entity types in the entity universe.
   *
   * @return a collection of all entity types in the universe
   */
  public Collection<IEntityType> getAllEntityTypes() {
    // Each getter triggers the build on its first call.
    return _entityInfoMap.get().keySet();
  }

  public Collection<EntityInfo> getAllEntityInfos(){
    return _entityInfoMap.get().values();
  }

  /**
   * Get entity info for specified entity.
   *
   * @param entityType   the type of entity
   * @return an EntityInfo for entityType or null if no such EntityInfo exists
   */
  public EntityInfo getEntityInfo( IEntityType entityType ) {
    return _entityInfoMap.get().get( entityType );
  }

  /**
   * Whether a link property in the graph is to be traversed, or not.
   */
  private static boolean shouldTraverse( ILinkPropertyInfo entityLinkPropertyInfo ) {
    IEntityType fromEntityType = entityLinkPropertyInfo.getOwnersType_Entity();

    // The create-user and update-user links are looked up only on editable types.
    if( InternalMethods.asIEntityTypeInternal( fromEntityType ).isEditable() ) {
      // exclude createuser and updateuser from subgraph
      if( Editable.CREATEUSER_DYNPROP.get( fromEntityType ).equals( entityLinkPropertyInfo ) ||
          Editable.UPDATEUSER_DYNPROP.get( fromEntityType ).equals( entityLinkPropertyInfo ) ) {
        return false;
      }
    }

    return true;
  }
}

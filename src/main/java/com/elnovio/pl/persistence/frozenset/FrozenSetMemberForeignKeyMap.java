/*
 * Indexes, for each entity type, the foreign-key properties that point at a FrozenSetMember type,
 * so commit validation knows which fields to check. The whole index is built once, in the field
 * initializer, by scanning every entity type's properties. After that, lookups only read the
 * immutable multimap.
 */
package com.elnovio.pl.persistence.frozenset;

import com.google.common.collect.ImmutableMultimap;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.EffDatedBase;
import entity.FrozenSetMember;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Maps all EntityTypes to all foreign keys that declare a foreign key relationship to a type that implements FrozenSetMember.
 */
final class FrozenSetMemberForeignKeyMap {
  private final ImmutableMultimap<IEntityType, IForeignKeyPropertyInfo> _entityTypeToFrozenSetMemberFKMap = buildBeanToFrozenSetMemberFKMap();

  /**
   * Types with no qualifying keys have no entry, so the multimap returns an empty collection for
   * them rather than null.
   */
  public Collection<IForeignKeyPropertyInfo> getForeignKeysToFrozenSetMember(IEntityType entityType) {
    return _entityTypeToFrozenSetMemberFKMap.get(entityType);
  }

  private ImmutableMultimap<IEntityType, IForeignKeyPropertyInfo> buildBeanToFrozenSetMemberFKMap() {
    ImmutableMultimap.Builder<IEntityType, IForeignKeyPropertyInfo> entityTypeToFrozenSetMemberFKMapBuilder =
        new ImmutableMultimap.Builder<>();
    for (IEntityType entityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      Collection<IForeignKeyPropertyInfo> frozenSetMemberFKList = getAllFrozenSetMemberFKs(entityType);
      if (!frozenSetMemberFKList.isEmpty()) {
        entityTypeToFrozenSetMemberFKMapBuilder.putAll(entityType, frozenSetMemberFKList);
      }
    }
    return entityTypeToFrozenSetMemberFKMapBuilder.build();
  }

  /**
   * Properties are collected in iteration order; an empty list keeps the type out of the map.
   */
  private Collection<IForeignKeyPropertyInfo> getAllFrozenSetMemberFKs(IEntityType type) {
    List<IForeignKeyPropertyInfo> frozenSetMemberFKList = new LinkedList<>();
    Iterator<IEntityPropertyInfo> propertyIterator = type.getEntityProperties();
    while (propertyIterator.hasNext()) {
      IEntityPropertyInfo propertyInfo = propertyIterator.next();
      if (isFrozenSetMemberFK(propertyInfo)) {
        frozenSetMemberFKList.add((IForeignKeyPropertyInfo) propertyInfo);
      }
    }
    return frozenSetMemberFKList;
  }

  private boolean isFrozenSetMemberFK(IEntityPropertyInfo propertyInfo) {
    if (!(propertyInfo instanceof IForeignKeyPropertyInfo)) {
      return false;
    }
    IForeignKeyPropertyInfo fkPropertyInfo = (IForeignKeyPropertyInfo) propertyInfo;

    // A property qualifies when it is a foreign key whose target type is assignable to
    // FrozenSetMember. It must also not be flagged eff-dated by its internal view, and must not be
    // the owner type's FixedID or BasedOnID key.
    return TypeUtil.isNominallyOrStructurallyAssignable(FrozenSetMember.TYPE.get(), fkPropertyInfo.getFeatureType())
        && !InternalMethods.asIForeignKeyPropInfoInternal(fkPropertyInfo).isEffDated()
        && !isFixedID(fkPropertyInfo)
        && !isBasedOn(fkPropertyInfo);
  }

  private boolean isBasedOn(IForeignKeyPropertyInfo fkPropertyInfo) {
    return fkPropertyInfo.equals(EffDatedBase.BASEDONID_DYNPROP.get(fkPropertyInfo.getOwnersType_Entity()));
  }

  /**
   * This is the same test as isBasedOn, made against the owner type's FixedID property.
   */
  private boolean isFixedID(IForeignKeyPropertyInfo fkPropertyInfo) {
    return fkPropertyInfo.equals(EffDated.FIXEDID_DYNPROP.get(fkPropertyInfo.getOwnersType_Entity()));
  }
}

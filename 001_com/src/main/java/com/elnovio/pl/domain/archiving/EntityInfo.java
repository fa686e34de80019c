/*
 * Holds one entity type and four sets of links, and addLink files each link by which end this type
 * sits on and by which side owns the other. The from/to sets record direction and the owner/child
 * sets record ownership, so each accepted link lands in exactly one direction set and one
 * ownership set. Equality and hashing use only the entity type, so hash sets and maps treat any
 * two instances for the same type as one.
 */
package com.elnovio.pl.domain.archiving;

import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Set;

class EntityInfo {

  private final IEntityType _entityType;

  /**
   * Outgoing links, whose from end is this type or one of its supertypes; the traversals walk
   * these to find what this entity references.
   */
  private final Set<EntityLinkInfo> _referencesFromMe;

  /**
   * Incoming links, whose to end is this type or one of its supertypes; the overlap search reads
   * these to find what references this entity.
   */
  private final Set<EntityLinkInfo> _referencesToMe;

  /**
   * The links between me and the entities that own me.
   */
  private final Set<EntityLinkInfo> _linksFromOwners;

  /**
   * The links between me and the children that I own.
   */
  private final Set<EntityLinkInfo> _linksToOwnedChildren;


  EntityInfo(IEntityType entityType) {
    _entityType = entityType;
    _referencesFromMe = new HashSet<EntityLinkInfo>();
    _referencesToMe = new HashSet<EntityLinkInfo>();
    _linksFromOwners = new HashSet<EntityLinkInfo>();
    _linksToOwnedChildren = new HashSet<EntityLinkInfo>();
  }

  public IEntityType getEntityType() {
    return _entityType;
  }

  public Set<EntityLinkInfo> getReferencesFromMe() {
    return _referencesFromMe;
  }

  public Set<EntityLinkInfo> getReferencesToMe() {
    return _referencesToMe;
  }

  public Set<EntityLinkInfo> getLinksFromOwners() {
    return _linksFromOwners;
  }

  public Set<EntityLinkInfo> getLinksToOwnedChildren() {
    return _linksToOwnedChildren;
  }

  /**
   * The from-end test runs first, so a link whose both ends match this type is filed only as
   * outgoing and never reaches _referencesToMe. Example: a link from A to B added to A goes to
   * _referencesFromMe and, if the owner holds the column, to _linksToOwnedChildren.
   */
  void addLink(EntityLinkInfo entityLinkInfo) {
    if (entityLinkInfo.getLinkFrom().getEntityType().isAssignableFrom(getEntityType())) {
      EntityGraphConstructor.log("Adding \"from\" link ", entityLinkInfo.getPropertyInfo().getDisplayName(),
         " from ", entityLinkInfo.getLinkFrom().getEntityType().getDisplayName(),
         " to ", entityLinkInfo.getLinkTo().getEntityType().getDisplayName(),
         " onto ", _entityType.getDisplayName());
      assert entityLinkInfo.getPropertyInfo().getOwnersType().isAssignableFrom(_entityType);
      _referencesFromMe.add(entityLinkInfo);
      if (entityLinkInfo.isOwnerPointingToChild()) {
        _linksToOwnedChildren.add(entityLinkInfo);
      } else {
        _linksFromOwners.add(entityLinkInfo);
      }
    } else if (entityLinkInfo.getLinkTo().getEntityType().isAssignableFrom(getEntityType())) {
      EntityGraphConstructor.log("Adding \"to\" link ", entityLinkInfo.getPropertyInfo().getDisplayName(),
         " from ", entityLinkInfo.getLinkFrom().getEntityType().getDisplayName(),
         " to ", entityLinkInfo.getLinkTo().getEntityType().getDisplayName(),
         " onto ", _entityType.getDisplayName());
      assert _entityType.isAssignableFrom(entityLinkInfo.getPropertyInfo().getFeatureType());
        _referencesToMe.add(entityLinkInfo);
      // This mirrors the outgoing case: when the owner holds the column and this entity is the
      // target, the other end owns this entity.
      if (entityLinkInfo.isOwnerPointingToChild()) {
        _linksFromOwners.add(entityLinkInfo);
      } else {
        _linksToOwnedChildren.add(entityLinkInfo);
      }
    } else {
      // Links where neither end is this type or one of its supertypes are rejected.
      throw new IllegalArgumentException("EntityLinkInfo " + entityLinkInfo.getPropertyInfo().getDisplayName() +
          " from " + entityLinkInfo.getLinkFrom().getEntityType().getDisplayName() + " to " +
          entityLinkInfo.getLinkTo().getEntityType().getDisplayName() + " is not related to " +
          _entityType.getDisplayName());
    }
  }

  /*
   * Equality is based only on the entity type
   */

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    EntityInfo that = (EntityInfo) o;
    if (!_entityType.equals(that._entityType)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return _entityType.hashCode();
  }
}

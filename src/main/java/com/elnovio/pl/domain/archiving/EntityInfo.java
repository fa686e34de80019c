/*
 * Records, for one entity type, the links that touch it. Each link is sorted by direction (away
 * from or toward this type) and by ownership (toward an owned child or toward an owner). addLink
 * does the sorting and fills the four sets one link at a time. Equality and hashing use only the
 * entity type, so two infos for the same type count as equal whatever links they hold.
 */
package com.elnovio.pl.domain.archiving;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Set;

/**
 * This class hold information about an entity type, needed to construct the
 * entities graph.
 *
 */
class EntityInfo {
  /**---------------------------------------------------------------------------\
   |                   Fields & Constructor
   \---------------------------------------------------------------------------*/
  private final IEntityType _entityType;
  /**
   * Links whose "from" side is this type or a supertype of it.
   */
  private final Set<EntityLinkInfo> _referencesFromMe;
  /**
   * Links whose "to" side is this type or a supertype of it, reached only when the "from" side
   * does not match.
   */
  private final Set<EntityLinkInfo> _referencesToMe;
  /**
   * Links whose other end owns this type, whichever side holds the foreign key.
   */
  private final Set<EntityLinkInfo> _linksFromOwners;
  /**
   * Links whose other end is owned by this type, whichever side holds the foreign key.
   */
  private final Set<EntityLinkInfo> _linksToOwnedChildren;

  /**
   * All four sets start empty; only addLink fills them.
   */
  EntityInfo( IEntityType entityType ) {
    this._entityType = entityType;
    this._referencesFromMe = new HashSet<>();
    this._referencesToMe = new HashSet<>();
    this._linksFromOwners = new HashSet<>();
    this._linksToOwnedChildren = new HashSet<>();
  }

  public IEntityType getEntityType() {
    return _entityType;
  }

  /**
   * Returns the live set, not a copy, so a caller's changes show up in this info.
   */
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

  /**---------------------------------------------------------------------------\
   |                         Building the graph methods
   \---------------------------------------------------------------------------*/
  void addLink( DomainGraphSupport domainGraphSupport, EntityLinkInfo entityLinkInfo ) {
    // When the graph support's visitLink rejects this type and property pair, the link is dropped
    // before it is checked against this type at all.
    if (!domainGraphSupport.visitLink(_entityType, entityLinkInfo.getPropertyInfo())) {
      return;
    }

    // Do not traverse excluded links.
    if (TraversalExcludedLinks.getInstance().isTraversalExcludedLink(entityLinkInfo.getPropertyInfo())) {
      return;
    }

    // Cross-graph links still pass the relation check below, so an unrelated one still throws, but
    // they are never stored in any set.
    boolean isCrossGraphLink = CrossGraphLinks.getInstance().isCrossGraphLink(entityLinkInfo.getPropertyInfo());

    // does the edge point away from the node?
    if (TypeUtil.isNominallyOrStructurallyAssignable(entityLinkInfo.getLinkFrom().getEntityType(), getEntityType())) {
      if (!isCrossGraphLink) {
        EntityGraphConstructor.log("Adding \"from\" link ",
            entityLinkInfo.getPropertyInfo().getDisplayName(),
            " from ",
            entityLinkInfo.getLinkFrom().getEntityType().getDisplayName(),
            " to ",
            entityLinkInfo.getLinkTo().getEntityType().getDisplayName(),
            " onto ",
            _entityType.getDisplayName());
        _referencesFromMe.add(entityLinkInfo);

        // This type is the "from" side. If the owner points to the child, this type is the owner
        // and the other end is its owned child. Otherwise this type holds the foreign key to its
        // owner.
        if( entityLinkInfo.isOwnerPointingToChild() ) {
          _linksToOwnedChildren.add(entityLinkInfo);
        } else { // child has a reference to its owner
          _linksFromOwners.add(entityLinkInfo);
        }
      }
    }
    // does the node point to it?
    else if (TypeUtil.isNominallyOrStructurallyAssignable(entityLinkInfo.getLinkTo().getEntityType(), getEntityType())) {
      if (!isCrossGraphLink) {
        EntityGraphConstructor.log("Adding \"to\" link ",
            entityLinkInfo.getPropertyInfo().getDisplayName(),
            " from ",
            entityLinkInfo.getLinkFrom().getEntityType().getDisplayName(),
            " to ",
            entityLinkInfo.getLinkTo().getEntityType().getDisplayName(),
            " onto ",
            _entityType.getDisplayName());
        _referencesToMe.add(entityLinkInfo);

        // This type is the "to" side, so ownership is mirrored. If the owner points to the child,
        // this type is the child. Otherwise the other end holds a key to this type as its owner.
        if( entityLinkInfo.isOwnerPointingToChild() ) {
          _linksFromOwners.add(entityLinkInfo);
        } else { // child has a reference of foreign key to its owner
          _linksToOwnedChildren.add(entityLinkInfo);
        }
      }
    }
    else {
      // Neither end of the link is assignable from this type, so it should not have been offered
      // to this info.
      throw new IllegalArgumentException("EntityLinkInfo " +
          entityLinkInfo.getPropertyInfo().getDisplayName() +
          " from " +
          entityLinkInfo.getLinkFrom().getEntityType().getDisplayName() +
          " to " +
          entityLinkInfo.getLinkTo().getEntityType().getDisplayName() +
          " is not related to " +
          _entityType.getDisplayName());
    }
  }

  /**---------------------------------------------------------------------------\
   |                         Overridden Methods
   \---------------------------------------------------------------------------*/
  @Override
  public boolean equals( Object o ) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    EntityInfo that = (EntityInfo) o;

    // The link sets are ignored, so infos with different links but the same type are equal.
    if (!_entityType.equals(that._entityType)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return _entityType.hashCode();
  }

  @Override
  public String toString() {
    return _entityType.getName();
  }
}

/*
 * Holds one foreign-key link between two entity infos and works out which end is the owner. The
 * archiving-owner setting on the property decides this: "source" makes the "from" side, which
 * holds the key, the owner of the "to" side. Any other value makes the "to" side the owner.
 * Equality covers the property and both ends, so one property retargeted to a different "to" type
 * gives a distinct link.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IForeignKeyPropertyInfo;

/**
 * This class hold information about a link between two entity types,
 * needed to construct the entities graph.
 *
 */
final class EntityLinkInfo  {
  /** The property identifying the link */
  private final IForeignKeyPropertyInfo _linkPropertyInfo;
  /** The entity type at the FROM part of the link */
  private final EntityInfo _from;
  /** the entity type at the TO part of the link */
  private final EntityInfo _to;

  EntityLinkInfo( EntityInfo from , EntityInfo to , IForeignKeyPropertyInfo linkPropertyInfo ) {
    // These checks run only when assertions are enabled; the property is never checked for null.
    assert from != null;
    assert to != null;
    this._linkPropertyInfo = linkPropertyInfo;
    this._from = from;
    this._to = to;
  }

  public EntityInfo getLinkFrom() {
    return _from;
  }

  public EntityInfo getLinkTo() {
    return _to;
  }

  /**
   * For an owner-pointing link from Policy to Driver, Policy is the owner. For a child-pointing
   * link from Driver to Policy, Policy is the owner too.
   */
  public EntityInfo getOwner() {
    if( isOwnerPointingToChild() ) {
      return getLinkFrom();
    } else {
      return getLinkTo();
    }
  }

  public EntityInfo getChild() {
    if( isOwnerPointingToChild() ) {
      return getLinkTo();
    } else {
      return getLinkFrom();
    }
  }

  public IForeignKeyPropertyInfo getPropertyInfo() {
    return _linkPropertyInfo;
  }

  public boolean isNullable() {
    // Answers whether the link column may hold null, read from the property's link metadata.
    return InternalMethods.asIEntityPropInfoInternal(_linkPropertyInfo).asLink().allowNullValue();
  }

  public boolean isOwnerPointingToChild() {
    return InternalMethods.asIForeignKeyPropInfoInternal(getPropertyInfo()).getArchivingOwner()== ArchivingOwner.source;
  }

  @Override
  public boolean equals( Object o ) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    EntityLinkInfo that = (EntityLinkInfo) o;

    if (!_from.equals(that._from)) {
      return false;
    }
    // The same property with different "from" or "to" infos gives different links.
    if (!_linkPropertyInfo.equals(that._linkPropertyInfo)) {
      return false;
    }
    if (!_to.equals(that._to)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same three fields that equals compares, keeping hashing consistent with
    // equality.
    int result = _linkPropertyInfo.hashCode();
    result = 31 * result + _from.hashCode();
    result = 31 * result + _to.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return getLinkFrom() + " => " + getLinkTo() + " (" + _linkPropertyInfo.getName() + ")";
  }
}

/*
 * Joins two EntityInfo ends through the link property that defines the column, with direction
 * running from the entity holding the property to the one it points at. Ownership is not stored;
 * isOwnerPointingToChild reads it from table metadata on every call. getOwner and getChild use it
 * to map the from/to ends onto owner/child. Equality covers both ends and the property.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.LinkColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.ILinkPropertyInfo;

/**
 * A link representation between two {@link EntityInfo}s that is not tied to the database.
 */
@SuppressWarnings("SuspiciousMethodCalls")
final class EntityLinkInfo {

  private final ILinkPropertyInfo _linkPropertyInfo;

  private final EntityInfo _from;

  private final EntityInfo _to;

  /**
   * These checks are assertions, so they only run when assertions are enabled; otherwise the
   * values are stored as given.
   */
  EntityLinkInfo(EntityInfo from, EntityInfo to, ILinkPropertyInfo linkPropertyInfo) {
    assert linkPropertyInfo.isColumnInDMFile() : "LinkPropertyInfo " + linkPropertyInfo.getDisplayName() +
        " is not in DM file";
    assert from != null;
    assert to != null;
    _linkPropertyInfo = linkPropertyInfo;
    _from = from;
    _to = to;
  }

  public EntityInfo getLinkFrom() {
    return _from;
  }

  public EntityInfo getLinkTo() {
    return _to;
  }

  /**
   * For a child C whose parent property points to P and the child holds the column, the result is
   * P; getChild then returns C.
   */
  public EntityInfo getOwner() {
    if (isOwnerPointingToChild()) {
      return getLinkFrom();
    } else {
      return getLinkTo();
    }
  }

  public EntityInfo getChild() {
    if (isOwnerPointingToChild()) {
      return getLinkTo();
    } else {
      return getLinkFrom();
    }
  }

  public ILinkPropertyInfo getPropertyInfo() {
    return _linkPropertyInfo;
  }

  public boolean isNullable() {
    return _linkPropertyInfo.asLink().allowNullValue();
  }

  /**
   * Nothing is cached, so each call repeats the metadata lookup for the property's owners type.
   */
  public boolean isOwnerPointingToChild() {
    // Looked up through the column metadata of the owning table
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(_linkPropertyInfo.getOwnersType());
    DBColumnMetadata column = tableMetadata.getColumn(_linkPropertyInfo);
    LinkColumnMetadata link = column.asLink();
    return link.isOwnerPointingToChild();
  }

  /*
   * Equality is based on both ends of the link and its property
   */

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    EntityLinkInfo that = (EntityLinkInfo) o;
    if (!_from.equals(that._from)) return false;
    if (!_linkPropertyInfo.equals(that._linkPropertyInfo)) return false;
    if (!_to.equals(that._to)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same three fields that equals compares, so equal links always hash alike.
    int result = _linkPropertyInfo.hashCode();
    result = 31 * result + _from.hashCode();
    result = 31 * result + _to.hashCode();
    return result;
  }
}

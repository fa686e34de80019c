/*
 * Represents one entity type in the archiving graph, tied to the TableInfo of its root type, and
 * collects the TypeLinkInfo links attached to it. Links are indexed four ways: links leaving it,
 * links arriving at it, links to its owners and links to what it owns. Each add method first
 * checks that this type sits on the expected side of the link.
 */
package com.elnovio.pl.domain.archiving;

import com.google.common.base.Preconditions;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

public class TypeInfo implements IVisitInfo {
  private final IEntityType _type;
  private final TableInfo _tableInfo;
  private List<TypeLinkInfo> _referenceFromMe = new ArrayList<TypeLinkInfo>();
  private List<TypeLinkInfo> _referenceToMe = new ArrayList<TypeLinkInfo>();
  private List<TypeLinkInfo> _linksToOwner = new ArrayList<TypeLinkInfo>();
  private List<TypeLinkInfo> _linksToOwned = new ArrayList<TypeLinkInfo>();

  /**
   * The table info must belong to the type's root type, so several subtypes of one root share one
   * TableInfo.
   */
  public TypeInfo(TableInfo tableInfo, IEntityType type) {
    Preconditions.checkArgument(tableInfo != null, "tableInfo cannot be null");
    Preconditions.checkArgument(type != null, "type cannot be null");
    Preconditions.checkArgument(tableInfo.getEntityType() == type.getRootType(), "tableInfo must be root type of the type");
    _tableInfo = tableInfo;
    _type = type;
  }

  public TableInfo getTableInfo() {
    return _tableInfo;
  }

  public IEntityType getEntityType() {
    return _type;
  }

  public String getEntityName() {
    return getEntityType().getName();
  }

  public boolean isCycleOwner() {
    return _tableInfo.isCycleOwner();
  }

  protected void addReferenceToMe(TypeLinkInfo typeLink) {
    Preconditions.checkArgument(typeLink.getTo() == this, "addReferenceToMe with typeLink (" + typeLink + ") whose 'to' TypeInfo must be the caller");
    _referenceToMe.add(typeLink);
  }

  protected void addReferenceFromMe(TypeLinkInfo typeLink) {
    Preconditions.checkArgument(typeLink.getFrom() == this, "addReferenceFromMe with typeLink (" + typeLink + ") whose 'from' TypeInfo must be the caller");
    _referenceFromMe.add(typeLink);
  }

  /**
   * The owner side depends on the link's direction. When isToOwnerTable() is true the owner is the
   * 'to' TypeInfo, otherwise the 'from' TypeInfo, and this instance must be that owner. Sameness
   * is checked with ==, not equals.
   */
  protected void addLinkToOwned(TypeLinkInfo typeLink) {
    if (typeLink.isToOwnerTable()) {
      Preconditions.checkArgument(typeLink.getTo() == this, "addLinkToOwned with typeLink (" + typeLink + ") whose owner TypeInfo must be this caller");
    } else {
      Preconditions.checkArgument(typeLink.getFrom() == this, "addLinkToOwned with typeLink (" + typeLink + ") whose owner TypeInfo must be this caller");
    }
    _linksToOwned.add(typeLink);
  }

  /**
   * This mirrors addLinkToOwned: this instance must be the owned side, which is 'from' when 'to'
   * owns and 'to' otherwise.
   */
  protected void addLinkToOwner(TypeLinkInfo typeLink) {
    if (typeLink.isToOwnerTable()) {
      Preconditions.checkArgument(typeLink.getFrom() == this, "addLinkToOwner with typeLink (" + typeLink + ") whose owned TypeInfo must be this caller");
    } else {
      Preconditions.checkArgument(typeLink.getTo() == this, "addLinkToOwner with typeLink (" + typeLink + ") whose owned TypeInfo must be this caller");
    }
    _linksToOwner.add(typeLink);
  }

  /**
   * The live internal list is returned, so changes made by callers change this TypeInfo's links.
   */
  public List<TypeLinkInfo> getLinksToOwned() {
    return _linksToOwned;
  }

  public List<TypeLinkInfo> getLinksToOwner() {
    return _linksToOwner;
  }

  public List<TypeLinkInfo> getLinksFromMe() {
    return _referenceFromMe;
  }

  public List<TypeLinkInfo> getLinksToMe() {
    return _referenceToMe;
  }

  public boolean isEdgeTable() {
    return _tableInfo.isEdgeTable();
  }

  /**
   * Equality and hash depend only on the entity type, not on the table or the link lists.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    TypeInfo typeInfo = (TypeInfo) o;

    if (!_type.equals(typeInfo._type)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return _type.hashCode();
  }

  @Override
  public String toString() {
    return "type=" + _type.getName() + " (table=" + _tableInfo.getEntityName() + ")";
  }
}

/*
 * Models one foreign-key link between two entity types in the archiving domain graph and tells
 * which side is the owner. When isToOwnerTable() is true the 'to' side is treated as owner and the
 * 'from' side as owned; otherwise the roles are reversed, and every owner/owned accessor and query
 * builder follows that one flag. The query builders return a Query for one side's table,
 * restricted through the link to rows on the other side, with optional filters on each side.
 * Whether the link closes an ownership cycle is computed lazily on first request and then cached.
 */
package com.elnovio.pl.domain.archiving;

import com.google.common.base.Preconditions;
import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.util.concurrent.LockingLazyVar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TypeLinkInfo extends AbstractLinkInfo implements IVisitInfo {
  private final DomainGraphSupport _domainGraphSupport;
  private final TypeInfo _to;
  private final TypeInfo _from;
  /**
   * Computed once, on the first isOwnershipCycleLink() call. It is true only when the 'from' table
   * is an edge table, the link's archiving owner is the source, and the link's feature type
   * accepts one of the edge entity's owner types.
   */
  private final LockingLazyVar<Boolean> _ownershipCycleLink = new LockingLazyVar<Boolean>() {
    @Override
    protected Boolean init() {
      if (!_from.getTableInfo().isEdgeTable()) {
        return false;
      }

      // Collect the graph types (and their subtypes) that own the edge table's entity
      Set<IEntityType> owners = new HashSet<IEntityType>(10);
      EntityInfo entityInfo = _domainGraphSupport.getEntityInfo(_from.getEntityType());
      for (EntityLinkInfo entityLinkInfo : entityInfo.getReferencesFromMe()) {
        if (!entityLinkInfo.isOwnerPointingToChild()) {
          EntityInfo linkTo = entityLinkInfo.getLinkTo();
          if (_domainGraphSupport.getDomainGraph().isTypeInGraph(linkTo.getEntityType())) {
            owners.add(linkTo.getEntityType());
          }
          List<IEntityType> allSubtypes = linkTo.getEntityType().getAllSubtypes();
          for (IEntityType subtype : allSubtypes) {
            if (_domainGraphSupport.getDomainGraph().isTypeInGraph(subtype)) {
              owners.add(subtype);
            }
          }
        }
      }

      for (EntityLinkInfo entityLinkInfo : entityInfo.getReferencesToMe()) {
        if (entityLinkInfo.isOwnerPointingToChild()) {
          EntityInfo linkTo = entityLinkInfo.getLinkFrom();
          if (_domainGraphSupport.getDomainGraph().isTypeInGraph(linkTo.getEntityType())) {
            owners.add(linkTo.getEntityType());
          }
          List<IEntityType> allSubtypes = linkTo.getEntityType().getAllSubtypes();
          for (IEntityType subtype : allSubtypes) {
            if (_domainGraphSupport.getDomainGraph().isTypeInGraph(subtype)) {
              owners.add(subtype);
            }
          }
        }
      }

      // The property info is queried twice here, once for the archiving owner and once for the
      // feature type, which is cast to IEntityType.
      return InternalMethods.asIForeignKeyPropInfoInternal(getPropertyInfo()).getArchivingOwner() == ArchivingOwner.source
            && isPossibleCycleOwner((IEntityType) getPropertyInfo().getFeatureType(), owners);
    }

    // Returns true as soon as any collected owner is assignable to the feature type, and false for
    // an empty set.
    private boolean isPossibleCycleOwner(IEntityType featureType, Set<IEntityType> owners) {
      for (IEntityType owner : owners) {
        if (TypeUtil.isNominallyOrStructurallyAssignable(featureType, owner)) {
          return true;
        }
      }
      return false;
    }
  };

  public TypeLinkInfo(DomainGraphSupport domainGraphSupport, TypeInfo from, TypeInfo to, IForeignKeyPropertyInfo linkPropertyInfo) {
    super(linkPropertyInfo);
    Preconditions.checkArgument(from != null, "from cannot be null");
    Preconditions.checkArgument(to != null, "to cannot be null");
    // Either direction of assignability is accepted, so the link's declared owner type may be the
    // 'from' type itself, a supertype of it, or a subtype of it. The 'to' type is checked the same
    // way against the feature type.
    Preconditions.checkArgument(
        TypeUtil.isNominallyOrStructurallyAssignable(linkPropertyInfo.getOwnersType_Entity(), from.getEntityType()) ||
            TypeUtil.isNominallyOrStructurallyAssignable(from.getEntityType(), linkPropertyInfo.getOwnersType_Entity()),
            "link's ownersType must be the type, supertype, or the subtype of the type " + from.getEntityName());
    Preconditions.checkArgument(TypeUtil.isNominallyOrStructurallyAssignable(linkPropertyInfo.getFeatureType_Entity(), to.getEntityType()) ||
            TypeUtil.isNominallyOrStructurallyAssignable(to.getEntityType(), linkPropertyInfo.getFeatureType_Entity()),
            "link's featureType must be the type, supertype, or the subtype of the type " + to.getEntityName());

    _to = to;
    _from = from;
    _domainGraphSupport = domainGraphSupport;
  }

  public TypeInfo getTo() {
    return _to;
  }

  public TypeInfo getFrom() {
    return _from;
  }

  public IEntityType getOwnerTableType() {
    return getOwnerType().getRootType();
  }

  public IEntityType getOwnedTableType() {
    return getOwnedType().getRootType();
  }

  /**
   * Owner and owned table always name opposite sides of the link, chosen by isToOwnerTable().
   */
  public TableInfo getOwnerTable() {
    return isToOwnerTable() ? getTo().getTableInfo() : getFrom().getTableInfo();
  }

  public TableInfo getOwnedTable() {
    return isToOwnerTable() ? getFrom().getTableInfo() : getTo().getTableInfo();
  }

  public IEntityType getOwnerType() {
    return isToOwnerTable() ? getTo().getEntityType() : getFrom().getEntityType();
  }

  public IEntityType getOwnedType() {
    return isToOwnerTable() ? getFrom().getEntityType() : getTo().getEntityType();
  }

  public boolean isOwnershipCycleLink() {
    return _ownershipCycleLink.get();
  }

  @Override
  public String toString() {
    return "(" + _from.getEntityType().getName() + "=>" + _to.getEntityType().getName() + " on " + propertyInfo() + ")";
  }

  /**
   * Produces text such as "prop (A owns B)", or "prop (A is owned by B)" when the 'to' side is the
   * owner, and "null" when no property info is set.
   */
  String propertyInfo() {
    return getPropertyInfo() == null ? "null" : getPropertyInfo().getName() + " (" + getFromOwnerType().getName() + (isToOwnerTable() ? " is owned by " : " owns ") + getToOwnerType().getName() + ")";
  }

  /**
   * Each filter goes to whichever side plays that role. When 'to' owns, the owned side is 'from',
   * so ownedTableFilter is passed as the from filter. Otherwise ownerTableFilter is passed as the
   * from filter, because 'from' is the owner.
   */
  public Query createQueryToSelectOwnerTableBasedOnOwnedTable(TableFilter ownedTableFilter, TableFilter ownerTableFilter) {
    return isToOwnerTable() ? createQueryToSelectToTableBasedOnFromTable(ownedTableFilter, ownerTableFilter) :
            createQueryToSelectFromTableBasedOnToTable(ownerTableFilter, ownedTableFilter);
  }

  /**
   * No owned-side filter is given. The owner filter lands in the to slot or the from slot
   * depending on which side owns.
   */
  public Query createQueryToSelectOwnedTableBasedOnOwnerTable(TableFilter ownerTableFilter) {
    return isToOwnerTable() ? createQueryToSelectFromTableBasedOnToTable(null, ownerTableFilter) :
            createQueryToSelectToTableBasedOnFromTable(ownerTableFilter, null);
  }

  public Query createQueryToSelectFromTableBasedOnToTable(TableFilter fromTableFilter, TableFilter toTableFilter) {
    // Each side is narrowed to the more specific of the property's declared type and the
    // TypeInfo's own type (see getAppropriateType).
    IEntityType fromType = getAppropriateType(getFromOwnerType(), getFrom().getEntityType());
    IEntityType targetType = getAppropriateType(getToOwnerType(), getTo().getEntityType());
    return createQueryToSelectFromTableBasedOnToTable(fromType, targetType, getPropertyInfo(), fromTableFilter, toTableFilter);
  }

  /**
   * Selects rows of fromType whose link points at targetType rows that pass toTableFilter. Retired
   * rows are included on every table object involved.
   */
  public static Query createQueryToSelectFromTableBasedOnToTable(IEntityType fromType, IEntityType targetType, IForeignKeyPropertyInfo linkPropertyInfo, TableFilter fromTableFilter, TableFilter toTableFilter) {
    Query query = new QueryImpl(fromType);
    TableObject fromTable = query.getPrimaryTableObject();
    if (fromTableFilter != null) {
      fromTableFilter.applyFilter(fromTable, fromType);
    }
    // Effective-dated links are matched through the target's fixed id. The target's branch id must
    // also equal the from row's branch id, so matches stay within one branch.
    if (InternalMethods.asILinkPropInfoInternal(linkPropertyInfo).isEffDated()) {
      TableObjectColumn fromColumnRef = fromTable.getColumn(EffDated.BRANCHID_DYNPROP.get(fromType));
      TableObject fkTargetTO = fromTable.getRestriction().reverseJoinThroughSubquery(linkPropertyInfo, EffDated.FIXEDID_DYNPROP.get(targetType));
      fkTargetTO.getRestriction().compareEquals(EffDated.BRANCHID_DYNPROP.get(targetType), fromColumnRef, true);
      if (toTableFilter != null) {
        toTableFilter.applyFilter(fkTargetTO, targetType);
      }
      fkTargetTO.getRestriction().setFindRetiredBeans(true);
    } else {
      Query subQuery = new QueryImpl(targetType);
      TableObject toTable = subQuery.getPrimaryTableObject();
      toTableFilter.applyFilter(toTable, targetType);
      toTable.getRestriction().setFindRetiredBeans(true);
      fromTable.getRestriction().joinQueryAsSubselect(linkPropertyInfo, subQuery);
    }
    fromTable.getRestriction().setFindRetiredBeans(true);
    return query;
  }

  /**
   * Picks the narrower type. If infoType equals propertyType, or is assignable to it (for example
   * a subtype B of a declared type A), infoType is returned. Otherwise propertyType is returned.
   */
  public static IEntityType getAppropriateType(IEntityType propertyType, IEntityType infoType) {
    IEntityType type;
    if (propertyType == infoType) {
      type = propertyType;
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(propertyType, infoType)) {
      type = infoType;
    } else {
      type = propertyType;
    }
    return type;
  }

  public Query createQueryToSelectToTableBasedOnFromTable(TableFilter fromTableFilter, TableFilter toTableFilter) {
    IEntityType fromType = getAppropriateType(getFromOwnerType(), getFrom().getEntityType());
    IEntityType targetType = getAppropriateType(getToOwnerType(), getTo().getEntityType());
    return createQueryToSelectToTableBasedOnFromTable(fromType, targetType, getPropertyInfo(), fromTableFilter, toTableFilter);
  }

  /**
   * Selects rows of targetType that are referenced through the link by fromType rows passing
   * fromTableFilter. fromTableFilter is applied unconditionally, so it must be non-null.
   */
  public static Query createQueryToSelectToTableBasedOnFromTable(IEntityType fromType, IEntityType targetType, IForeignKeyPropertyInfo linkPropertyInfo, TableFilter fromTableFilter, TableFilter toTableFilter) {
    Query query = new QueryImpl(targetType);
    TableObject toTable = query.getPrimaryTableObject();
    if (toTableFilter != null) {
      toTableFilter.applyFilter(toTable, targetType);
    }
    TableObject foreignTable;
    // This is the effective-dated mirror of the from-side query: it joins back from the target's
    // fixed id to the link, and the referencing row's branch id must equal the target's branch id.
    if (linkPropertyInfo != null && InternalMethods.asILinkPropInfoInternal(linkPropertyInfo).isEffDated()) {
      TableObjectColumn targetColumnRef = toTable.getColumn(EffDated.BRANCHID_DYNPROP.get(targetType));
      foreignTable = toTable.getRestriction().reverseJoinThroughSubquery(EffDated.FIXEDID_DYNPROP.get(targetType), linkPropertyInfo);
      foreignTable.getRestriction().compareEquals(EffDated.BRANCHID_DYNPROP.get(fromType), targetColumnRef, true);
    } else {
      foreignTable = toTable.getRestriction().reverseJoinThroughSubquery(linkPropertyInfo);
    }
    fromTableFilter.applyFilter(foreignTable, fromType);
    foreignTable.getRestriction().setFindRetiredBeans(true);
    toTable.getRestriction().setFindRetiredBeans(true);
    return query;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    TypeLinkInfo linkInfo = (TypeLinkInfo) o;

    // Equality uses the 'from' entity type, the property info and the 'to' entity type, and
    // hashCode combines the same three values. Both therefore call getPropertyInfo() without a
    // null check.
    if (!_from.getEntityType().equals(linkInfo._from.getEntityType())) return false;
    if (!getPropertyInfo().equals(linkInfo.getPropertyInfo())) return false;
    if (!_to.getEntityType().equals(linkInfo._to.getEntityType())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = _to.getEntityType().hashCode();
    result = 31 * result + _from.getEntityType().hashCode();
    result = 31 * result + getPropertyInfo().hashCode();
    return result;
  }
}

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

/**
 * This represents a link between two types.  Note this link may be reasonably complex as it connects to path's that may be entire
 * entity inheritance trees.  The direction of the link is determined by the property info that is used.
 */
public final class TypeLinkInfo extends AbstractLinkInfo implements IVisitInfo {
  private final DomainGraphSupport _domainGraphSupport;
  private final TypeInfo _to; // Feature
  private final TypeInfo _from; // Owner

  public TypeLinkInfo(DomainGraphSupport domainGraphSupport, TypeInfo from, TypeInfo to, IForeignKeyPropertyInfo linkPropertyInfo) {
    super(linkPropertyInfo);
    // _from and _to are dereferenced by equals, hashCode and toString, so nulls are rejected here.
    Preconditions.checkArgument(from != null, "from cannot be null");
    Preconditions.checkArgument(to != null, "to cannot be null");

    // The property may be declared anywhere in the inheritance tree, so the owner type may be
    // from's type, a supertype or a subtype.
    Preconditions.checkArgument(TypeUtil.isNominallyOrStructurallyAssignable(linkPropertyInfo.getOwnersType_Entity(), from.getEntityType()) ||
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

  /**
   * Root type of the table that owns this link.
   */
  public IEntityType getOwnerTableType() {
    // The root type is used because a whole inheritance tree shares one table.
    return this.getOwnerType().getRootType();
  }

  public IEntityType getOwnedTableType() {
    return this.getOwnedType().getRootType();
  }

  /**
   * Table that owns this link.
   */
  public TableInfo getOwnerTable() {
    // isToOwnerTable decides the direction. When it is true, the To side is the owner, and every
    // owner/owned accessor swaps sides.
    return isToOwnerTable() ? getTo().getTableInfo() : getFrom().getTableInfo();
  }

  public TableInfo getOwnedTable() {
    return isToOwnerTable() ? getFrom().getTableInfo() : getTo().getTableInfo();
  }

  /**
   * Getting the type for the table that holds this link type INCLUDING any subtypes.
   *
   * @return - The type for the entity holding this link.
   */
  public IEntityType getOwnerType() {
    return isToOwnerTable() ? getTo().getEntityType() : getFrom().getEntityType();
  }

  public IEntityType getOwnedType() {
    return isToOwnerTable() ? getFrom().getEntityType() : getTo().getEntityType();
  }

  /**
   * Determine if this link may close an ownership cycle: it is a source-owned link from an edge table whose feature
   * type is assignable from one of the in-graph types that own the edge table's entity.
   *
   * @return - True if this link may belong to an ownership cycle.
   */
  public boolean isOwnershipCycleLink() {
    // Computed on the first call and cached under a lock.
    return _ownershipCycleLink.get();
  }


  private final LockingLazyVar<Boolean> _ownershipCycleLink = new LockingLazyVar<Boolean>() {
    @Override
    protected Boolean init() {
      // Only a link from an edge table can close an ownership cycle.
      if (!_from.getTableInfo().isEdgeTable()) return false;

      // Collect the in-graph types (and their in-graph subtypes) that own the edge table's entity.
      final Set<IEntityType> owners = new HashSet<>(10);

      // Owners are the types this entity points to by links that do not go owner-to-child, plus
      // the types pointing at it owner-to-child. Their subtypes that are in the graph are included
      // as well.
      final EntityInfo entityInfo = _domainGraphSupport.getEntityInfo(_from.getEntityType());
      for (EntityLinkInfo entityLinkInfo : entityInfo.getReferencesFromMe()) {
        if (!entityLinkInfo.isOwnerPointingToChild()) {
          final EntityInfo linkTo = entityLinkInfo.getLinkTo();
          if (_domainGraphSupport.getDomainGraph().isTypeInGraph(linkTo.getEntityType())) {
            owners.add(linkTo.getEntityType());
          }

          // Also include subtypes of the linked type that are in the graph.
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
          // Here the owner is the referencing side, so getLinkFrom is used rather than getLinkTo.
          final EntityInfo linkTo = entityLinkInfo.getLinkFrom();      // This is different from condition above.
          if (_domainGraphSupport.getDomainGraph().isTypeInGraph(linkTo.getEntityType())) {
            owners.add(linkTo.getEntityType());
          }

          // Also include subtypes of the linked type that are in the graph.
          List<IEntityType> allSubtypes = linkTo.getEntityType().getAllSubtypes();
          for (IEntityType subtype : allSubtypes) {
            if (_domainGraphSupport.getDomainGraph().isTypeInGraph(subtype)) {
              owners.add(subtype);
            }
          }
        }
      }

      // Both conditions must hold. The owner set is built even when the link is not source-owned.
      return InternalMethods.asIForeignKeyPropInfoInternal(getPropertyInfo()).getArchivingOwner() == ArchivingOwner.source &&
          isPossibleCycleOwner((IEntityType) getPropertyInfo().getFeatureType(), owners);
    }

    private boolean isPossibleCycleOwner(IEntityType featureType, Set<IEntityType> owners) {
      for (IEntityType owner : owners) {
        // The feature type is the first argument and the owner the second. Example: with feature
        // type A, an owner set holding a subtype B of A returns true.
        if (TypeUtil.isNominallyOrStructurallyAssignable(featureType, owner)) {
          // One owner assignable to the feature type is enough
          return true;
        }
      }
      return false;
    }
  };


  @Override
  public String toString() {
    return "(" + _from.getEntityType().getName() + "=>" + _to.getEntityType().getName() + " on " + propertyInfo() + ")";
  }

  String propertyInfo() {
    // Null-safe, so toString works before a property info exists.
    return getPropertyInfo() == null ? "null"
        : getPropertyInfo().getName() + " (" + getFromOwnerType().getName() +
        (isToOwnerTable() ? " is owned by " : " owns ") + getToOwnerType().getName()
        + ")";
  }

  public Query createQueryToSelectOwnedTableBasedOnOwnerTable(TableFilter ownerTableFilter) {
    // The owner side is filtered and the other filter is null. Each branch leaves null only the
    // filter that its callee checks for.
    return isToOwnerTable()
        ? createQueryToSelectFromTableBasedOnToTable(null, ownerTableFilter)
        : createQueryToSelectToTableBasedOnFromTable(ownerTableFilter, null);
  }

  public Query createQueryToSelectFromTableBasedOnToTable(final TableFilter fromTableFilter, final TableFilter toTableFilter) {
    // Each side uses the narrower of the declared owner type and the info's type.
    final IEntityType fromType = getAppropriateType(getFromOwnerType(), getFrom().getEntityType());
    final IEntityType targetType = getAppropriateType(getToOwnerType(), getTo().getEntityType());

    return createQueryToSelectFromTableBasedOnToTable(fromType, targetType, getPropertyInfo(), fromTableFilter, toTableFilter);
  }

  public static Query createQueryToSelectFromTableBasedOnToTable(final IEntityType fromType, final IEntityType targetType, final IForeignKeyPropertyInfo linkPropertyInfo, final TableFilter fromTableFilter, final TableFilter toTableFilter) {
    Query query = new QueryImpl<>(fromType);
    TableObject fromTable = query.getPrimaryTableObject();

    if (fromTableFilter != null) {
      fromTableFilter.applyFilter(fromTable, fromType);
    }

    // Effective-dated links join on the fixed id and also match branch ids, so that rows from
    // different branches are not paired.
    if (InternalMethods.asILinkPropInfoInternal(linkPropertyInfo).isEffDated()) {
      TableObject fkTargetTO = fromTable.getRestriction().reverseJoinThroughSubquery(linkPropertyInfo, EffDated.FIXEDID_DYNPROP.get(targetType));

      final TableObjectColumn fromColumnRef = fromTable.getColumn(EffDated.BRANCHID_DYNPROP.get(fromType));
      fkTargetTO.getRestriction().compareEquals(EffDated.BRANCHID_DYNPROP.get(targetType), fromColumnRef, true);

      if (toTableFilter != null) {
        toTableFilter.applyFilter(fkTargetTO, targetType);
      }
      // Retired beans are included on every joined table, so archiving also reaches retired rows.
      fkTargetTO.getRestriction().setFindRetiredBeans(true);
    } else {
      Query subQuery = new QueryImpl<>(targetType);
      fromTable.getRestriction().joinQueryAsSubselect(linkPropertyInfo, subQuery);

      TableObject toTable = subQuery.getPrimaryTableObject();
      // In this branch the to-side filter is applied without a null check, so it must be supplied.
      toTableFilter.applyFilter(toTable, targetType);

      toTable.getRestriction().setFindRetiredBeans(true);
    }
    fromTable.getRestriction().setFindRetiredBeans(true);

    return query;
  }

  public static IEntityType getAppropriateType(IEntityType propertyType, IEntityType infoType) {
    // Returns infoType when it passes the assignability check against propertyType, otherwise
    // propertyType. Example: property type A with info type B, a subtype of A, gives B. With an
    // unrelated type C, it gives A.
    IEntityType type;

    // They are the same, so no problem
    if (propertyType == infoType) {
      type = propertyType;
      // They are not the same, so make sure one is a subtype of the other
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(propertyType, infoType)) {
      // Take the subtype
      type = infoType;
    } else {
      // Otherwise take the property's type.
      type = propertyType;
    }
    return type;
  }

  public Query createQueryToSelectToTableBasedOnFromTable(final TableFilter fromTableFilter, final TableFilter toTableFilter) {
    final IEntityType fromType = getAppropriateType(getFromOwnerType(), getFrom().getEntityType());
    final IEntityType targetType = getAppropriateType(getToOwnerType(), getTo().getEntityType());

    return createQueryToSelectToTableBasedOnFromTable(fromType, targetType, getPropertyInfo(), fromTableFilter, toTableFilter);
  }

  public static Query createQueryToSelectToTableBasedOnFromTable(final IEntityType fromType, final IEntityType targetType, final IForeignKeyPropertyInfo linkPropertyInfo, final TableFilter fromTableFilter, final TableFilter toTableFilter) {
    // We make a query against the target and then add joins for from to restrict it

    Query query = new QueryImpl<>(targetType);
    TableObject toTable = query.getPrimaryTableObject();

    if (toTableFilter != null) {
      toTableFilter.applyFilter(toTable, targetType);
    }

    TableObject foreignTable;
    // A null linkPropertyInfo is treated as not effective-dated.
    if (linkPropertyInfo != null && InternalMethods.asILinkPropInfoInternal(linkPropertyInfo).isEffDated()) {
      foreignTable = toTable.getRestriction().reverseJoinThroughSubquery(EffDated.FIXEDID_DYNPROP.get(targetType), linkPropertyInfo);

      final TableObjectColumn targetColumnRef = toTable.getColumn(EffDated.BRANCHID_DYNPROP.get(targetType));
      foreignTable.getRestriction().compareEquals(EffDated.BRANCHID_DYNPROP.get(fromType), targetColumnRef, true);
    } else {
      foreignTable = toTable.getRestriction().reverseJoinThroughSubquery(linkPropertyInfo);
    }

    // fromTableFilter is applied without a null check, so it must be supplied.
    fromTableFilter.applyFilter(foreignTable, fromType);

    foreignTable.getRestriction().setFindRetiredBeans(true);
    toTable.getRestriction().setFindRetiredBeans(true);

    return query;
  }

  @Override
  public boolean equals(Object o) {
    // Equality uses the from type, the property info and the to type, and hashCode is built from
    // the same three values.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TypeLinkInfo linkInfo = (TypeLinkInfo) o;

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

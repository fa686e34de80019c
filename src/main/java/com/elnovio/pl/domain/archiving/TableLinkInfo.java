/*
 * Represents one foreign-key link between two root tables and maps its from/to direction onto
 * owner/owned roles, using the inherited isToOwnerTable flag. The constructor checks that the
 * property's declaring type fits the from table and that its target type fits the to table.
 * TableInfo's traversals and its next-owner and next-owned searches ask isOwnershipCycleLink to
 * decide which links to skip. That answer is computed once, on first use.
 */
package com.elnovio.pl.domain.archiving;

import com.google.common.base.Preconditions;
import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.util.concurrent.LockingLazyVar;

import java.util.HashSet;
import java.util.Set;

public final class TableLinkInfo extends AbstractLinkInfo {

  private final TableInfo _to;

  private final TableInfo _from;

  /**
   * Lazily computed: true for a source-owned link from an edge table to one of that edge table's owners
   */
  private final LockingLazyVar<Boolean> _ownershipCycleLink =
          new LockingLazyVar<Boolean>() {
            @Override
            protected Boolean init() {
              // Only a link leaving an edge table can be a cycle link; every other link is false.
              if (_from.isEdgeTable()) {
                // Gathers the root names of every table that owns the from table, read from the
                // from table's current owner links.
                Set<String> owners = new HashSet<String>(10);
                for (final TableLinkInfo tableLinkInfo : _from.getLinksToOwner()) {
                  owners.add(tableLinkInfo.getOwnerTable().getEntityName());
                }

                // True only when the source side owns this link and its target's root type is one
                // of those owners; for example, if edge table E is owned by A and B, a
                // source-owned link from E to A gives true.
                return InternalMethods.asIForeignKeyPropInfoInternal(getPropertyInfo()).getArchivingOwner() == ArchivingOwner.source
                        && owners.contains(((IEntityType) getPropertyInfo().getFeatureType()).getRootType().getName());
              }

              return false;
            }
          };

  /**
   * Both ends must be non-null, and the property's declaring and target types must be the from and
   * to root types or their subtypes; otherwise IllegalArgumentException is thrown.
   */
  public TableLinkInfo(TableInfo from, TableInfo to, IForeignKeyPropertyInfo linkPropertyInfo) {
    super(linkPropertyInfo);
    Preconditions.checkArgument(from != null, "from cannot be null");
    Preconditions.checkArgument(to != null, "to cannot be null");
    Preconditions.checkArgument(TypeUtil.isNominallyOrStructurallyAssignable(from.getEntityType(), linkPropertyInfo.getOwnersType_Entity()), //
            "link's ownersType must be the type, or the subtype of the type " + from.getEntityName());
    Preconditions.checkArgument(TypeUtil.isNominallyOrStructurallyAssignable(to.getEntityType(), linkPropertyInfo.getFeatureType_Entity()), //
            "link's featureType must be the type, or the subtype of the type " + to.getEntityName());
    _to = to;
    _from = from;
  }

  public TableInfo getTo() {
    return _to;
  }

  public TableInfo getFrom() {
    return _from;
  }

  /**
   * When isToOwnerTable is true the to table owns the link, so owner and owned swap roles.
   */
  public TableInfo getOwnerTable() {
    return isToOwnerTable() ? getTo() : getFrom();
  }

  public TableInfo getOwnedTable() {
    return isToOwnerTable() ? getFrom() : getTo();
  }

  public IEntityType getOwnerTableType() {
    return getOwnerTable().getEntityType();
  }

  public IEntityType getOwnedTableType() {
    return getOwnedTable().getEntityType();
  }

  /**
   * Returns the exact entity type at the owning end, which may be a subtype of the owner table's
   * root type.
   */
  public IEntityType getOwnerType() {
    if (!isToOwnerTable()) {
      return getFromOwnerType();
    } else {
      return getToOwnerType();
    }
  }

  public IEntityType getOwnedType() {
    if (!isToOwnerTable()) {
      return getToOwnerType();
    } else {
      return getFromOwnerType();
    }
  }

  /**
   * The value is cached at the first call, so all owner links of the from table must be registered
   * before then; later additions are not reflected.
   */
  public boolean isOwnershipCycleLink() {
    return _ownershipCycleLink.get();
  }

  @Override
  public String toString() {
    return "(" + _from.getEntityName() + "=>" + _to.getEntityName() + " on " + propertyInfo() + ")";
  }

  String propertyInfo() {
    return getPropertyInfo() == null ? "null" : (getPropertyInfo().getName() + " (" + getFromOwnerType().getName() + (isToOwnerTable() ? " is owned by " : " owns ") + getToOwnerType().getName() + ")");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TableLinkInfo that = (TableLinkInfo) o;

    // Equality and hashCode rest on the property alone, so two links on the same property compare
    // equal even if built with different table objects.
    if (!getPropertyInfo().equals(that.getPropertyInfo())) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return getPropertyInfo().hashCode();
  }
}

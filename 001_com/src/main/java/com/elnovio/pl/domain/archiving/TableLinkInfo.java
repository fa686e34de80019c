/*
 * Describes one link property between two archiving tables: the "from" table holds the link column
 * and the "to" table is the linked entity. Which side is the parent is read from the link column's
 * metadata on the "from" table. That choice also decides which of the two query builders serves a
 * parent-to-child or child-to-parent selection. Whether the link closes an ownership cycle is
 * worked out on first request and cached.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.LinkColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.util.concurrent.LazyVar;

import java.util.HashSet;
import java.util.Set;

public final class TableLinkInfo {

  /**
   * Target of the link; with _from and _propertyInfo it is fixed at construction and checked
   * non-null there.
   */
  private final TableInfo _to;
  private final TableInfo _from;
  private final ILinkPropertyInfo _propertyInfo;

  public TableLinkInfo(TableInfo from, TableInfo to, ILinkPropertyInfo linkPropertyInfo) {
    ArgCheck.nonNull(from, "from");
    ArgCheck.nonNull(to, "to");
    ArgCheck.nonNull(linkPropertyInfo, "linkPropertyInfo");

    _to = to;
    _from = from;
    _propertyInfo = linkPropertyInfo;
  }

  public TableInfo getTo() {
    return _to;
  }

  public TableInfo getFrom() {
    return _from;
  }

  /**
   * Uses isToTableParent, so the result is always one of the two ends, and getChildTable returns
   * the other.
   */
  public TableInfo getParentTable() {
    return isToTableParent() ? getTo() : getFrom();
  }

  public TableInfo getChildTable() {
    return isToTableParent() ? getFrom() : getTo();
  }

  public ILinkPropertyInfo getPropertyInfo() {
    return _propertyInfo;
  }

  public boolean isNullable() {
    return _propertyInfo.asLink().allowNullValue();
  }

  /**
   * The column is looked up in the "from" table's metadata. If it is not marked
   * owner-pointing-to-child, the "from" row points at its owner, so "to" is the parent. Example: a
   * child row with a foreign key to its owner gives true, and getParentTable returns "to".
   */
  public boolean isToTableParent() {
    LinkColumnMetadata column = _from.getMetadata().getColumn(_propertyInfo).asLink();
    return !column.isOwnerPointingToChild();
  }

  /**
   * True when the "from" table is an edge table, the link points from owner to child,
   * and the linked table is also one of the edge table's parents, i.e. the link closes
   * an ownership cycle.
   */
  public boolean isOwnershipCycleLink() {
    return _ownershipCycleLink.get();
  }

  /**
   * Computed once on the first get, then reused; the result depends on _from's parent links as
   * they stand at that moment.
   */
  private final LazyVar<Boolean> _ownershipCycleLink = new LazyVar<Boolean>() {
    protected Boolean init() {
      // Only edge tables can close a cycle, so any other table returns false without reading its
      // parent links.
      if(!_from.isEdgeTable()) return false;

      // collect the tables that own the edge table
      Set<TableMetadata> owners = new HashSet<TableMetadata>(10);
      for(TableLinkInfo tableLinkInfo : _from.getLinksToParents()) {
        owners.add(tableLinkInfo.getParentTable().getMetadata());
      }

      // Both conditions must hold: the column points from owner to child, and the linked entity's
      // table is among the edge table's own parents.
      return _from.getMetadata().getColumn(_propertyInfo).asLink().isOwnerPointingToChild()
              && owners.contains(TableMetadata.getTableMetadata((IEntityType)_propertyInfo.getFeatureType()));
    }
  };


  @Override
  public String toString() {
    return "(" + _from.getEntityName() + "=>" + _to.getEntityName() + " on " + propertyInfo() + ")";
  }

  private String propertyInfo() {
    return _propertyInfo == null ? "null" : _propertyInfo.getName();
  }

  /**
   * A child-side filter is applied to whichever end is the child, so the query selects the other
   * end as parent.
   */
  public Query createQueryToSelectParentTableBasedOnChildTable(TableFilter childTableFilter) {
    return isToTableParent() ?
      createQueryToSelectToTableBasedOnFromTable(childTableFilter) :
      createQueryToSelectFromTableBasedOnToTable(childTableFilter);
  }

  /**
   * Mirror of the method above: the filter goes on the parent end and the child end is selected.
   */
  public Query createQueryToSelectChildTableBasedOnParentTable(TableFilter parentTableFilter) {
    return isToTableParent() ?
      createQueryToSelectFromTableBasedOnToTable(parentTableFilter) :
      createQueryToSelectToTableBasedOnFromTable(parentTableFilter);
  }

  /**
   * The subquery selects the root type of the "to" entity with the filter applied and retired
   * beans included. The outer query selects the link's owner type and keeps rows whose link column
   * matches the subquery. Retired beans are included there too, so neither side drops retired
   * rows.
   */
  public Query createQueryToSelectFromTableBasedOnToTable(TableFilter parentTableFilter) {

    Query subQuery = new QueryImpl(getTo().getEntityType().getRootType());
    TableObject parentTable = subQuery.getPrimaryTableObject();
    parentTableFilter.applyFilter(parentTable, getTo().getEntityType());
    subQuery.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);

    final Query query = new QueryImpl(getPropertyInfo().getOwnersType());
    query.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(getPropertyInfo(), subQuery);
    query.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    return query;
  }

  /**
   * The query selects "to" rows through a reverse join on the link column. The filter is applied
   * to the joined "from" table, and retired beans are included on both tables.
   */
  public Query createQueryToSelectToTableBasedOnFromTable(TableFilter parentTableFilter) {

    final Query query = new QueryImpl(getTo().getEntityType());
    final TableObject foreignTable = query.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(getPropertyInfo());
    parentTableFilter.applyFilter(foreignTable, getFrom().getEntityType());
    foreignTable.getRestriction().setFindRetiredBeans(true);
    query.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    return query;
  }

  public IEntityType getFromOwnerType() {
    return getPropertyInfo().getOwnersType();
  }

  /**
   * The feature type of a link property is cast to an entity type here, as in the cycle check.
   */
  public IEntityType getToOwnerType() {
    return (IEntityType) getPropertyInfo().getFeatureType();
  }
}

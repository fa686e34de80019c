/*
 * Query-building form of the array side without the foreign key: joinWith reverse-joins from the
 * source table, through a subquery, along the array's associated property. restrictToTarget reuses
 * that join and compares the ID of the joined rows with the target key.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Set;

/**
 * This is the array on the side that doesn't hold the foreign key (both the FKArray and JoinArray cases)
 */
public class VirtualArrayLinkDB extends AbstractVirtualArrayLink implements ChainableDBLink {
  public VirtualArrayLinkDB(IArrayPropertyInfo arrayData) {
    super(arrayData);
  }

  @Override
  public Set getSourceIds(Key targetId) {
    return ChainableDBLinkUtil.getSourceIds(this, targetId);
  }

  @Override
  public Query initQuery() {
    return new QueryImpl<>(getSourceType());
  }

  @Override
  public TableObject joinWith(TableObject sourceTable) {
    IEntityPropertyInfo fkArrayPI = getLinkData().asArray().getAssociatedProperty();
    //noinspection unchecked
    return sourceTable.getRestriction().reverseJoinThroughSubquery(fkArrayPI);
  }

  @Override
  public void restrictToTarget(TableObject sourceTable, Key target) {
    // The target test is applied to the ID of the rows reached by the reverse join, not to a
    // column of the source table.
    TableObject join = joinWith(sourceTable);

    //noinspection unchecked
    join.getRestriction().compareEquals(getTargetType().getIDProperty(), target, true);
  }
}

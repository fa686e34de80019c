/*
 * Join-array link whose query steps pass through a join table: both joinWith and restrictToTarget
 * first reverse-join from the source table, through a subquery, along the foreign key to the
 * container. Then joinWith joins on along the link property, while restrictToTarget compares that
 * property with the target key.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Set;

public class JoinArrayLinkDB extends AbstractJoinArrayLink implements ChainableDBLink {
  public JoinArrayLinkDB(ILinkPropertyInfo fkData) {
    super(fkData);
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
    TableObject join = getJoinTable(sourceTable);
    //noinspection unchecked
    return join.join((ILinkPropertyInfo) getLinkData());
  }

  @Override
  public void restrictToTarget(TableObject sourceTable, Key target) {
    TableObject join = getJoinTable(sourceTable);
    //noinspection unchecked
    join.getRestriction().compareEquals(getLinkData(), target, true);
  }

  /**
   * Each of the two methods calls this on the table it was given, so restrictToTarget builds its
   * own reverse join.
   */
  private TableObject getJoinTable(TableObject sourceTable) {
    // reverse-join to the join table through a subquery on the source table's restriction
    return sourceTable.getRestriction().reverseJoinThroughSubquery(getFKToContainer());
  }
}

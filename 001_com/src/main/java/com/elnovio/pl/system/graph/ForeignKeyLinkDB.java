/*
 * Query-building form of a foreign-key link: initQuery opens a query on the source type, joinWith
 * follows the key to the next table, and restrictToTarget compares the key with a target key.
 * DBLinkChain calls initQuery on its first link, joinWith on every link but the last, then
 * restrictToTarget on the last.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Set;

public class ForeignKeyLinkDB extends AbstractForeignKeyLink implements ChainableDBLink {
  public ForeignKeyLinkDB(ILinkPropertyInfo fkData) {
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
    // The table is cast to the owner type so the foreign-key property resolves on it before the
    // join or compare.
    IEntityType sourceType = getLinkData().getOwnersType();
    //noinspection unchecked
    return sourceTable.cast(sourceType).join((ILinkPropertyInfo) getLinkData());
  }

  @Override
  public void restrictToTarget(TableObject sourceTable, Key target) {
    IEntityType sourceType = getLinkData().getOwnersType();

    //noinspection unchecked
    sourceTable.cast(sourceType).getRestriction().compareEquals(getLinkData(), target, true);
  }
}

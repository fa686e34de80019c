/*
 * Resolves a foreign-key link through database queries. Queries run over the FK owner's table,
 * joins follow the FK, and the target restriction compares the FK with the target key. A single
 * link uses the shared helper, while DBLinkChain calls joinWith and restrictToTarget directly.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Set;

public class ForeignKeyLinkDB extends AbstractForeignKeyLink implements ChainableDBLink {
  public ForeignKeyLinkDB(ILinkPropertyInfo fkData) {
    super(fkData);
  }

  @Override
  public Set getSourceIds(Key target) {
    return ChainableDBLinkUtil.getSourceIds(this, target);
  }

  @Override
  public Query initQuery() {
    return new QueryImpl(getSourceType());
  }

  @Override
  public TableObject joinWith(TableObject sourceTable) {
    // The incoming table is cast to the FK owner's type before the FK is joined.
    return sourceTable.cast(getLinkData().getOwnersType_Entity()).join((ILinkPropertyInfo) getLinkData());
  }

  @Override
  public void restrictToTarget(TableObject sourceTable, Key target) {
    // The same cast comes first here, and the FK property is then compared for equality with the
    // target key.
    sourceTable.cast(getLinkData().getOwnersType_Entity()).getRestriction().compareEquals(getLinkData(), target, true);
  }
}

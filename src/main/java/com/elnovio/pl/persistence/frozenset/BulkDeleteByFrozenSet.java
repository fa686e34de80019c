/*
 * Bulk-deletes the rows that belong to one frozen set, across every entity type that implements
 * FrozenSetMember. Each type's restriction comes from the frozen-set query built for that type.
 */
package com.elnovio.pl.persistence.frozenset;

import com.elnovio.pl.system.bundle.BulkDelete;
import com.elnovio.pl.system.cache2.CacheChangeInstruction;
import com.elnovio.pl.system.database.Query;

import entity.FrozenSet;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.List;

public final class BulkDeleteByFrozenSet
    extends BulkDelete {

  private final FrozenSet _frozenSet;

  protected BulkDeleteByFrozenSet(FrozenSet frozenSet) {
    super(FrozenSets.getEntityTypesThatImplementFrozenSetMember());
    _frozenSet = frozenSet;
  }

  @Override
  protected Query<?> getRestriction(IEntityType type) {
    return FrozenSets.getQueryFromFrozenSetAndEntityType(_frozenSet, type).getRawQuery();
  }

  @Override
  public List<CacheChangeInstruction> getCacheChanges() {
    return Collections.emptyList();
  }
}

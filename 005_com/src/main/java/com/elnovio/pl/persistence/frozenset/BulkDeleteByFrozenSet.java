/*
 * Bulk-deletes the rows that link to one given FrozenSet, for each concrete entity type that
 * implements FrozenSetMember.
 */
package com.elnovio.pl.persistence.frozenset;

import com.elnovio.pl.system.bundle.BulkDelete;
import com.elnovio.pl.system.database.Query;

import entity.FrozenSet;

import gw.entity.IEntityType;

public final class BulkDeleteByFrozenSet extends BulkDelete {

  private final FrozenSet _frozenSet;

  protected BulkDeleteByFrozenSet(FrozenSet frozenSet) {
    super(FrozenSets.getEntityTypesThatImplementFrozenSetMember());
    _frozenSet = frozenSet;
  }

  @Override
  protected Query<?> getRestriction(IEntityType intrinsicType) {
    // For each type this reuses the query from FrozenSets, which also matches retired rows and
    // temporary branches.
    return FrozenSets.getQueryFromFrozenSetAndEntityType(_frozenSet, intrinsicType).getRawQuery();
  }
}

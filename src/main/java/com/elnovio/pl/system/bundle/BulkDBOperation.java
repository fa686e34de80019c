package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.database.Query;

import gw.entity.IEntityType;

/**
 * One bulk change applied to the database table of each entity type in turn: it says which types
 * it applies to and which rows it touches.
 */
public interface BulkDBOperation {
  /**
   * Whether this operation applies to the given type at all; a type it does not apply to is left
   * alone.
   */
  boolean apply(IEntityType type);

  /**
   * The query selecting the rows of the given type this operation touches.
   */
  Query getRestriction(IEntityType type);
}

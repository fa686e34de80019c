package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

/**
 * Maps a data model entity to the {@link TablePrefix table prefix} its table uses.
 */
public interface TablePrefixMap {
  /**
   * Returns the prefix rule that applies to the entity's table.
   */
  TablePrefix tablePrefixFor(EntityNodeBase objectData);
}

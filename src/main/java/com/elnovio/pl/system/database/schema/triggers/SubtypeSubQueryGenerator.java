package com.elnovio.pl.system.database.schema.triggers;

import gw.entity.IEntityType;

import java.util.Collection;

/**
 * Provides methods to generate the SQL clauses necessary to identify a specific subtype.
 *
 * <p>The interface may be implemented differently for each different database implementation.
 */
public interface SubtypeSubQueryGenerator {

  /**
   * Returns the SQL clauses necessary to identify rows of the specified entity type.
   *
   * @param eit the entity type
   * @param inclusive Pass true to use the "inclusive" version of the SQL clause
   * @return the SQL clauses
   */
  public Collection getClausesToIdentifySubtype(IEntityType eit, boolean inclusive);
}

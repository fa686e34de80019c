package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityType;

/**
 * Narrows the rows of one table of an archiving query by adding to its restriction.
 */
public interface TableFilter {

  /**
   * Adds this filter's conditions to the restriction of the table, which holds rows of the entity type.
   */
  void applyFilter(TableObject table, IEntityType entityType);
}

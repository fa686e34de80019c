package com.elnovio.pl.system.bundle;

import gw.pl.persistence.core.Key;

import gw.entity.IEntityType;

/**
* An entity that can generate unique keys.
*/
public interface KeyGenerator
{
  Key getNextID(IEntityType mapping);

  /**
   * Returns the first of numIDsNeeded consecutive keys reserved for the caller.
   */
  Key getNextIDRange(IEntityType mapping, int numIDsNeeded);

  /**
   * Hands the consumer the current maximum key of the type; the keys it uses are taken for it.
   */
  void allocateIDs(IEntityType entityType, KeyConsumer keyConsumer);
}
